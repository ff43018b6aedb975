/*
 * Extends BoardRig, whose main, app, view, text and dialog helpers these tests use. beforeStart
 * logs in through the Login screen with a username and a serial as password, so the main screen
 * starts with that user. The tall w360dp-h1000dp screen lets every drawer row be laid out, because
 * entry searches only rows the RecyclerView has attached. The tests cover the header text and the
 * entry for each label, locking out to Login, and a back press that closes the drawer before it
 * asks to exit.
 */
package com.melroto.testmode;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The drawer's header and entries, and the back press. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class DrawerTest extends BoardRig {

    @Override
    void beforeStart() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("acmeboard");
        ((EditText) login.findViewById(R.id.password)).setText("90112345");
        login.findViewById(R.id.login).performClick();
    }

    /** Opens the drawer and taps the entry with this label. */
    private void entry(int label) {
        ((DrawerLayout) view(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // Idling runs the layout pass so the RecyclerView has attached its rows before they are
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = view(R.id.rv_nav_list);
        // Only attached children are visited, so an entry laid out off screen would not be found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            View title = row.findViewById(R.id.nav_item_title);
            if (title != null && app.getString(label).equals(((TextView) title).getText().toString())) {
                row.performClick();
                // Advances the main looper clock by 300 ms, so work the click posts with a short
                // delay runs before the caller checks.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
                return;
            }
        }
        // A label with no matching row fails the test and names the missing entry.
        throw new AssertionError("no entry " + app.getString(label));
    }

    private String next() {
        // getNextStartedActivity removes the intent it returns, so each call sees the next started
        // activity.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void headerAndEntries() throws Exception {
        // The username typed in beforeStart is "acmeboard": the header shows it with its first
        // letter upper-cased as the name, and as typed under mobile.
        assertEquals("Acmeboard", text(R.id.name));
        assertEquals("acmeboard", text(R.id.mobile));
        entry(R.string.final_test_title);
        assertEquals(app.getString(R.string.final_test_dialog), dialogMessage());
        answer(BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.final_test_command), frame());
        entry(R.string.help_title);
        assertEquals(LearnActivity.class.getName(), next());
        entry(R.string.upload_page_title);
        assertEquals(Upload.class.getName(), next());
        entry(R.string.exit_app_title);
        answer(BUTTON_POSITIVE);
        // Confirming exit is expected to finish the main activity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void lockEndsTheSession() {
        entry(R.string.lock);
        assertFalse(new SessionManager(app).isLoggedIn());
        assertEquals(Login.class.getName(), next());
        assertTrue(main.isFinishing());
    }

    @Test
    public void backPressClosesTheDrawerThenAsksToExit() {
        DrawerLayout drawer = view(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // While the drawer is open, a back press only closes it, so no exit dialog may appear.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNull(dialog());
        drawer.closeDrawer(GravityCompat.START, false);
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("آیا میخواهید از برنامه خارج شوید؟", dialogMessage());
        assertFalse(main.isFinishing());
    }
}
