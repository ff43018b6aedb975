/*
 * Drives ConnectionActivity through Robolectric. On a first launch it shows a location notice and
 * asks for fine location. Serials are checked through the error set on the serial field, and an
 * accepted serial with remember checked is saved to wifiPrefs before MainActivity opens. A second
 * launch with the permission granted shows no notice and restores both the field and the checkbox.
 * The second test fakes Android 9 and checks that pausing and resuming during the join wait still
 * opens MainActivity.
 */
package com.melroto.testmode;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.melroto.testmode.BoardRig.answer;
import static com.melroto.testmode.BoardRig.dialog;
import static com.melroto.testmode.BoardRig.dialogMessage;
import static com.melroto.testmode.BoardRig.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Build;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Connecting by serial. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

    /**
     * Types the serial and clears any earlier error first, so a stale message cannot be returned.
     * It then clicks scan and returns the field's error text, or null when the serial was
     * accepted.
     */
    private static String scan(ConnectionActivity activity, String serial) {
        EditText field = activity.findViewById(R.id.serial_et1);
        field.setText(serial);
        field.setError(null);
        activity.findViewById(R.id.scan_btn).performClick();
        return field.getError() == null ? null : field.getError().toString();
    }

    @Test
    public void serialIsCheckedSavedAndOpensTheBoardScreen() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectionActivity first = Robolectric.buildActivity(ConnectionActivity.class).setup().get();
        assertTrue(dialogMessage().startsWith("در ادامه از شما دسترسی به موقعیت دستگاه"));
        answer(BUTTON_POSITIVE);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(first).getLastRequestedPermission().requestedPermissions);

        // A seven-digit serial gets the "too short" message, and the eight-digit 12345678 gets the
        // "wrong" message; 92512345 below passes both checks.
        assertEquals("سریال کوتاه است!", scan(first, "9011234"));
        assertEquals("سریال اشتباه است!", scan(first, "12345678"));
        ((CheckBox) first.findViewById(R.id.remember_cb)).setChecked(true);
        assertNull(scan(first, "92512345"));
        // With remember checked, the accepted serial is expected under both the ssid and ssidSaved
        // keys.
        SharedPreferences prefs = app.getSharedPreferences("wifiPrefs", 0);
        assertEquals("92512345", prefs.getString("ssid", ""));
        assertEquals("92512345", prefs.getString("ssidSaved", ""));
        assertEquals(MainActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // With the permission already granted, the second launch is expected to show no notice
        // dialog and to refill the remembered serial.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ConnectionActivity again = Robolectric.buildActivity(ConnectionActivity.class).setup().get();
        assertNull(dialog());
        assertEquals("92512345", ((EditText) again.findViewById(R.id.serial_et1)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.remember_cb)).isChecked());
    }

    @Test
    public void joinWaitGoesOnWhenTheScreenComesBack() throws Exception {
        // before Android 10 the app joins the board's network itself and opens the board screen
        // nine seconds later
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static field shared by every test in the JVM, so it is set to P here and
        // restored in finally.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            ActivityController<ConnectionActivity> screen = Robolectric.buildActivity(ConnectionActivity.class).setup();
            assertNull(scan(screen.get(), "90112345"));
            // At 3.5 s into the nine-second wait the screen is paused for a second and resumed;
            // until then polls until an activity start is recorded.
            Thread.sleep(3500);
            screen.pause();
            Thread.sleep(1000);
            screen.resume();
            until(() -> shadowOf(screen.get()).peekNextStartedActivity() != null);
            assertEquals(MainActivity.class.getName(), shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
            screen.pause().stop().destroy();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
