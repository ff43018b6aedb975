package com.melroto.testmode;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.melroto.testmode.BoardRig.answer;
import static com.melroto.testmode.BoardRig.dialog;
import static com.melroto.testmode.BoardRig.dialogMessage;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 3: connect by serial. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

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

        assertEquals("سریال کوتاه است!", scan(first, "9011234"));
        assertEquals("سریال اشتباه است!", scan(first, "12345678"));
        ((CheckBox) first.findViewById(R.id.remember_cb)).setChecked(true);
        assertNull(scan(first, "92512345"));
        SharedPreferences prefs = app.getSharedPreferences("wifiPrefs", 0);
        assertEquals("92512345", prefs.getString("ssid", ""));
        assertEquals("92512345", prefs.getString("ssidSaved", ""));
        assertEquals(MainActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ConnectionActivity again = Robolectric.buildActivity(ConnectionActivity.class).setup().get();
        assertNull(dialog());
        assertEquals("92512345", ((EditText) again.findViewById(R.id.serial_et1)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.remember_cb)).isChecked());
    }
}
