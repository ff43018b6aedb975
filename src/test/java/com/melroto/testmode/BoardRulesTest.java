/*
 * Each test drives the MainActivity that BoardRig has already bound and connected: status() feeds
 * a line from the board and waits until the app has broadcast it, the test then sets fields or
 * taps, and it asserts the field error, the dialog message or the next frame the board receives.
 * Any status line must arrive before the tap that depends on it, because status() only returns
 * once the app has read the line.
 */
package com.melroto.testmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Message;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the board's tabs rest on: NTC ranges, pulley range, status frames, level enabling. */
@RunWith(RobolectricTestRunner.class)
public class BoardRulesTest extends BoardRig {

    /**
     * The resistance is reported first, so the tap on send_t pairs the typed temperature with that
     * resistance.
     */
    private void calibrate(String resistance, String temperature) throws Exception {
        status("*#R" + resistance + "@$");
        this.<EditText>view(R.id.current_t_in).setText(temperature);
        tap(R.id.send_t);
    }

    @Test
    public void ntcRangesAndSensorFaults() throws Exception {
        // This is the same tab that temperatureTab in BoardTest uses for calibration.
        page(0);
        // At 08037 both 25 and 90 are refused on the field itself as an error, not in a dialog.
        calibrate("08037", "25");
        assertEquals("دما بین ۲۴ تا ۲۶ غیر مجاز است", this.<EditText>view(R.id.current_t_in).getError().toString());
        calibrate("08037", "90");
        assertEquals("دما غیر مجاز", this.<EditText>view(R.id.current_t_in).getError().toString());
        // A low resistance (00050) and a higher one (00100) at 30 each open a dialog, and the
        // negative answer closes it without sending.
        calibrate("00050", "30");
        assertEquals(" سنسور دما اتصال کوتاه است", dialogMessage());
        answer(DialogInterface.BUTTON_NEGATIVE);
        calibrate("00100", "30");
        assertEquals(" سنسور دما قطع است", dialogMessage());
        answer(DialogInterface.BUTTON_NEGATIVE);
        // A null here proves that none of the four refused calibrations reached the board within 3
        // s.
        assertNull(frame());
        // no nominal resistance reaches 1 kΩ at 30 °C: the app asks before it sends the nearest fit
        calibrate("01000", "30");
        assertEquals("سنسور دما غیر استاندارد است آیا مایل هستید تنظیمات انجام شود؟", dialogMessage());
        answer(DialogInterface.BUTTON_POSITIVE);
        // The pattern is ABRi, five or more digits, B, four digits and E, the layout BoardTest
        // builds from Ntc.
        assertTrue(frame().matches("ABRi\\d{5,}B\\d{4}E"));
    }

    @Test
    public void pulleyDiameterRange() throws Exception {
        // A value of 20 is accepted and echoed back in a confirm dialog, while 51 and an empty
        // field both get the error message; no answer sends anything, as the null frame shows.
        this.<EditText>view(R.id.poly_et_in).setText("20");
        tap(R.id.poly_confirm_btn);
        assertEquals("قطر پولی : 20\nآیا تایید میکنید؟", dialogMessage());
        answer(DialogInterface.BUTTON_NEGATIVE);
        this.<EditText>view(R.id.poly_et_in).setText("51");
        tap(R.id.poly_confirm_btn);
        assertEquals(app.getString(R.string.poly_error_dialog_message), dialogMessage());
        answer(DialogInterface.BUTTON_NEUTRAL);
        this.<EditText>view(R.id.poly_et_in).setText("");
        tap(R.id.poly_confirm_btn);
        assertEquals(app.getString(R.string.poly_error_dialog_message), dialogMessage());
        assertNull(frame());
    }

    @Test
    public void statusFieldsAndShortFrames() throws Exception {
        page(1);
        // A field that is too short and a line without the leading "*#" both leave the frequency
        // at 0, while "*#F00077" shows 77 with its leading zeros dropped, even without the
        // trailing "@$".
        status("*#F012@$");
        assertEquals("0", text(R.id.hydro_freq_tv));
        status("F01234");
        assertEquals("0", text(R.id.hydro_freq_tv));
        status("*#F00077");
        assertEquals("77", text(R.id.hydro_freq_tv));
        // A zero resistance is shown as "--", not as 0.
        status("*#R00000TP,@$");
        assertEquals("--", text(R.id.ntc_res_tv));
        // M1 and M2 enable opposite motor buttons, and each switches the other one off.
        status("*#M1@$");
        page(3);
        assertTrue(view(R.id.motor_right_btn).isEnabled());
        assertFalse(view(R.id.motor_left_btn).isEnabled());
        status("*#M2@$");
        assertFalse(view(R.id.motor_right_btn).isEnabled());
        assertTrue(view(R.id.motor_left_btn).isEnabled());
    }

    @Test
    public void fullLevelOnlyWithAllValvesOffAndEmptyOnlyWithoutDrain() throws Exception {
        // Full level stays disabled while either cold valve is on, and it is enabled only after
        // both are off.
        page(1);
        tap(R.id.cold1_on_btn);
        tap(R.id.cold2_on_btn);
        tap(R.id.cold1_off_btn);
        assertFalse(view(R.id.full_level_rb).isEnabled());
        tap(R.id.cold2_off_btn);
        assertTrue(view(R.id.full_level_rb).isEnabled());
        // Of these two status lines, the first keeps full level enabled and the second disables
        // it.
        status("*#M03z8azzz@$");
        assertTrue(view(R.id.full_level_rb).isEnabled());
        status("*#M03z8zzfz@$");
        assertFalse(view(R.id.full_level_rb).isEnabled());
        // Empty level follows the drain valve the same way, and the status line M04 disables it
        // too.
        tap(R.id.drain_on_btn);
        assertFalse(view(R.id.empty_level_rb).isEnabled());
        tap(R.id.drain_off_btn);
        assertTrue(view(R.id.empty_level_rb).isEnabled());
        status("*#M04@$");
        assertFalse(view(R.id.empty_level_rb).isEnabled());
    }

    /**
     * The test passes as long as a handler with no service handles a message without throwing.
     */
    @Test
    public void messageAfterTheServiceIsGoneIsDropped() {
        // a heartbeat from an unbound client, once the weakly held service has been collected
        new ClientService.IncomingHandler(null).handleMessage(Message.obtain(null, 0, HEARTBEAT));
    }
}
