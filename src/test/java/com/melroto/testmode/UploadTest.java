/*
 * Checks the Upload screen against a local CompanyServer that is closed after each test. Setup
 * registers Picasso's provider and stores "acmeboard" as mobile in the prefs file. The test first
 * expects a snackbar when upload is clicked with no image. It then hands an 8×6 JPEG back through
 * the picker's result, which enables upload, and the server must store exactly those bytes as
 * acmeboardID.jpg. Showing the card opens an ImageDialog, whose image must load with the same
 * width.
 */
package com.melroto.testmode;

import static com.melroto.testmode.BoardRig.snack;
import static com.melroto.testmode.BoardRig.snackbarGone;
import static com.melroto.testmode.BoardRig.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import standin.CompanyServer;

/** Document upload, against the stand-in company server. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    private CompanyServer server;
    private Upload upload;

    @Before
    public void start() throws Exception {
        BoardRig.forgetSnackbars();
        server = BoardRig.companyServer();
        // Picasso takes its context from this provider, so it is registered under the app package
        // plus Picasso's suffix.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.melroto.testmode.com.squareup.picasso");
        // The Login activity is only built, not set up, to get a context for writing prefs. The
        // stored mobile "acmeboard" plus "ID.jpg" gives the uploaded file name checked below.
        Robolectric.buildActivity(Login.class).get().getSharedPreferences("prefs", 0).edit().putString("mobile", "acmeboard").apply();
        upload = Robolectric.buildActivity(Upload.class).setup().get();
    }

    @After
    public void stop() {
        server.close();
    }

    @Test
    public void idCardIsSentThenShownFromTheServer() throws Exception {
        upload.findViewById(R.id.upload_id).performClick();
        until(() -> "ابتدا تصویر کارت ملی را انتخاب کنید...".equals(snack(upload)));
        snackbarGone(upload);

        upload.findViewById(R.id.id_card).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(upload).getNextStartedActivityForResult();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A blank 8×6 JPEG: its bytes are compared with the uploaded file, and its width with the
        // displayed image.
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        Uri uri = Uri.parse("content://gallery/images/7");
        // The resolver serves these bytes when the activity opens the picked URI.
        shadowOf(upload.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(jpeg.toByteArray()));
        // The picked image's URI is returned as the data of a RESULT_OK answer to the picker
        // intent.
        shadowOf(upload).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        assertTrue(upload.findViewById(R.id.upload_id).isEnabled());

        upload.findViewById(R.id.upload_id).performClick();
        until(() -> "کارت ملی آپلود شد...".equals(snack(upload)));
        // Byte equality shows the picked file is sent unchanged.
        assertArrayEquals(jpeg.toByteArray(), Files.readAllBytes(server.uploads.resolve("acmeboardID.jpg")));

        upload.findViewById(R.id.show_id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is found by the tag it was shown under.
        ImageView image = ((ImageDialog) upload.getSupportFragmentManager().findFragmentByTag("fragment_edit_name"))
                .getView().findViewById(R.id.image);
        // Picasso decodes off the main thread, so the drawable is polled for rather than read at
        // once.
        until(() -> image.getDrawable() != null);
        Drawable shown = image.getDrawable();
        assertEquals(8, shown.getIntrinsicWidth());
    }
}
