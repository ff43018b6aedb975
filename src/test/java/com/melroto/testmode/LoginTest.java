/*
 * Checks the login screen. The launcher intent must resolve to Login or a subclass of it. Empty
 * fields raise a snackbar. When no serial is saved, the fallback password opens
 * ConnectionActivity. Once a serial is saved in wifiPrefs, only that serial is accepted as
 * password, and a later Login launch goes straight to ConnectionActivity.
 */
package com.melroto.testmode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void start() throws Exception {
        BoardRig.forgetSnackbars();
    }

    @Test
    public void emptyFieldAlertsThenFallbackPasswordOpensConnection() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Building from the package's launch intent also checks the manifest: asSubclass throws if
        // the launcher activity is not a Login.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Login login = (Login) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Login.class), launch).setup().get();

        login.findViewById(R.id.login).performClick();
        // Idling lets the snackbar be added to the view tree before its text is read.
        shadowOf(login.getMainLooper()).idle();
        TextView snack = login.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("لطفا همه موارد را کامل کنید...", snack.getText().toString());

        ((EditText) login.findViewById(R.id.username)).setText("acmeboard");
        ((EditText) login.findViewById(R.id.password)).setText("YOUR_FALLBACK_PASSWORD");
        login.findViewById(R.id.login).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ConnectionActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void savedSerialIsThePasswordAndASavedSessionSkipsLogIn() {
        Application app = RuntimeEnvironment.getApplication();
        // ssid is the key ConnectionActivity writes a remembered serial to, as ConnectionTest
        // shows.
        app.getSharedPreferences("wifiPrefs", 0).edit().putString("ssid", "92512345").apply();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("acmeboard");
        ((EditText) login.findViewById(R.id.password)).setText("YOUR_FALLBACK_PASSWORD");
        login.findViewById(R.id.login).performClick();
        shadowOf(login.getMainLooper()).idle();
        // With a serial saved, the fallback password is refused with the wrong-credentials
        // snackbar.
        assertEquals("نام کاربری یا رمز عبور اشتباه است...",
                ((TextView) login.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        ((EditText) login.findViewById(R.id.password)).setText("92512345");
        login.findViewById(R.id.login).performClick();
        assertEquals(ConnectionActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // After the successful login, a fresh Login screen starts ConnectionActivity during setup,
        // without any click.
        Login next = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals(ConnectionActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }
}
