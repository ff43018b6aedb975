package com.melroto.testmode;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.wifi.WifiManager;
import android.widget.CompoundButton;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The board link, the four test tabs, the board's status and the Wi-Fi dialog. */
@RunWith(RobolectricTestRunner.class)
public class BoardTest extends BoardRig {

    /**
     * Commands are string resources, so the expected frames follow whatever text the resources
     * hold.
     */
    private String command(int id) {
        return app.getString(id);
    }

    @Test
    public void linkShowsConnectedSendsHeartbeatAndOneLinePerCommand() throws Exception {
        until(() -> "---متصل شد---".equals(snack()));
        // Polling until a heartbeat arrives also throws away anything the board received before
        // it.
        until(() -> HEARTBEAT.equals(board.received.poll()));
        // two commands in one go each leave as their own line
        view(R.id.door_on_btn).performClick();
        view(R.id.door_off_btn).performClick();
        assertEquals(new HashSet<>(Arrays.asList(command(R.string.door_on_command), command(R.string.door_off_command))),
                new HashSet<>(Arrays.asList(frame(), frame())));
    }

    @Test
    public void heartbeatTimerEndsWithTheScreen() throws Exception {
        // The rig's own screen already has its timer, so only threads created by this second setup
        // are counted; java.util.Timer names its threads "Timer-N", and exactly one must appear.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        List<Thread> timers = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (!before.contains(thread) && thread.getName().startsWith("Timer-")) timers.add(thread);
        assertEquals(1, timers.size());
        screen.pause().stop().destroy();
        // The timer thread must end within 3 s of destroy.
        timers.get(0).join(3000);
        assertFalse(timers.get(0).isAlive());
    }

    @Test
    public void motorTab() throws Exception {
        tap(R.id.motor_left_btn);
        assertEquals(command(R.string.motor_left_command), frame());
        assertFalse(view(R.id.motor_right_btn).isEnabled());
        // Motor off sends two frames, left off first and then right off, and it enables the right
        // button again.
        tap(R.id.motor_off_btn);
        assertEquals(command(R.string.motor_left_off_command), frame());
        assertEquals(command(R.string.motor_right_off_command), frame());
        assertTrue(view(R.id.motor_right_btn).isEnabled());
        // The typed "035" is sent as 35, padded with 'z'.
        this.<EditText>view(R.id.poly_et_in).setText("035");
        tap(R.id.poly_confirm_btn);
        answer(BUTTON_POSITIVE);
        assertEquals("ABPL35zzzzzzzzzz", frame());
    }

    @Test
    public void waterTab() throws Exception {
        page(1);
        tap(R.id.cold1_on_btn);
        assertEquals(command(R.string.first_on_command), frame());
        assertFalse(view(R.id.full_level_rb).isEnabled());
        tap(R.id.cold1_off_btn);
        assertEquals(command(R.string.first_off_command), frame());
        assertTrue(view(R.id.full_level_rb).isEnabled());
        tap(R.id.drain_on_btn);
        assertEquals(command(R.string.drain_on_command), frame());
        tap(R.id.drain_off_btn);
        assertEquals(command(R.string.drain_off_command), frame());
        // The hot valve radio and the empty level each ask first, and their frames leave only
        // after the positive answer.
        tap(R.id.hot_on_radio_btn);
        assertEquals(app.getString(R.string.hot_valve_dialog_enabled), dialogMessage());
        answer(BUTTON_POSITIVE);
        assertEquals(command(R.string.hot_enabled_command), frame());
        tap(R.id.empty_level_rb);
        answer(BUTTON_POSITIVE);
        assertEquals(command(R.string.empty_confirm_command), frame());
        // This status line comes before the tap on hot_on_btn, whose frame is then expected.
        status("*#M03z7@$");
        tap(R.id.hot_on_btn);
        assertEquals(command(R.string.hot_on_command), frame());
        tap(R.id.hyd_el_cb);
        answer(BUTTON_POSITIVE);
        assertEquals("ABHYDEzzzzzzzz", frame());
    }

    @Test
    public void temperatureTab() throws Exception {
        page(0);
        tap(R.id.temp_switch_compat);
        assertEquals("ABWTSEzzzzzzzzzz", frame());
        assertTrue(view(R.id.heater_on_btn).isShown());
        tap(R.id.heater_on_btn);
        assertEquals(command(R.string.heater_on_command), frame());
        status("*#R08037@$");
        this.<EditText>view(R.id.current_t_in).setText("30");
        tap(R.id.send_t);
        int[] fit = Ntc.CalculateBeta(8037, 30);
        // The expected frame is traced from Ntc: Rinf times 100000 is cut to an int and padded to
        // five digits, then B and the beta from CalculateBeta, then E.
        String frame = String.format("ABRi%05dB%dE", (int) (Ntc.CalculateRinf(fit[0], fit[1]) * 100000), fit[1]);
        assertEquals(frame, frame());
        // Turning the switch off asks first, then sends ABNOSE and hides the heater button.
        tap(R.id.temp_switch_compat);
        assertEquals(" با این کار شستشو فقط با آب سرد انجام میشود!", dialogMessage());
        answer(BUTTON_POSITIVE);
        assertEquals("ABNOSEzzzzzzzzzz", frame());
        assertFalse(view(R.id.heater_on_btn).isShown());
    }

    @Test
    public void doorTab() throws Exception {
        page(2);
        tap(R.id.door_on_btn);
        assertEquals(command(R.string.door_on_command), frame());
        // Each door lock checkbox here is tapped after a status line and sends its frame only once
        // the answer is positive.
        status("*#M005@$");
        tap(R.id.door_lock_rly_cb);
        answer(BUTTON_POSITIVE);
        assertEquals("ABSWDRzzzzzzzzzzz", frame());
        tap(R.id.door_lock_rly_cb2);
        answer(BUTTON_POSITIVE);
        assertEquals("ABSW2Rzzzzzzzzzzz", frame());
        status("*#M00w DLR1@$");
        tap(R.id.door_lock_norm_cb);
        answer(BUTTON_POSITIVE);
        assertEquals("ABSWDFzzzzzzzzzzz", frame());
    }

    @Test
    public void statusFrameUpdatesTheTabs() throws Exception {
        // A single frame carries frequency, resistance, temperatures, level and pulley fields at
        // once.
        String frame = "*#F01234R00150TP37T2P40M03w7acehi42@$";
        page(1);
        status(frame);
        assertEquals("1234", text(R.id.hydro_freq_tv));
        assertEquals("150", text(R.id.ntc_res_tv));
        assertEquals("37", text(R.id.ntc_temp));
        assertEquals("40", text(R.id.cal_ntc));
        assertTrue(this.<CompoundButton>view(R.id.hyd_pl_cb).isChecked());
        assertTrue(view(R.id.hot_on_btn).isEnabled());
        assertTrue(this.<CompoundButton>view(R.id.temp_switch_compat).isChecked());
        assertTrue(view(R.id.full_level_rb).isEnabled());
        assertFalse(this.<CompoundButton>view(R.id.door_feed_back).isChecked());
        page(3);
        // The same frame is sent again once page 3 shows, and that tab's views are checked only
        // afterwards.
        status(frame);
        assertTrue(this.<CompoundButton>view(R.id.feed_back).isChecked());
        assertEquals("42", text(R.id.poly_saved_tv));
    }

    @Test
    public void wifiDialogExplainsTheStateAndRebinds() throws Exception {
        // The connected snackbar has to run out first, so the connecting one can be waited for.
        snackbarGone(main);
        tap(R.id.wifi_ic);
        until(() -> "در حال اتصال...".equals(snack()));
        // The network name is built from the ssid 90112345 that BoardRig stores before
        // MainActivity starts.
        assertTrue(dialogMessage().endsWith("نام شبکه:MSB90112345\nرمز عبور:msb12345"));
        answer(BUTTON_POSITIVE);
        ((WifiManager) app.getSystemService(WifiManager.class)).setWifiEnabled(false);
        tap(R.id.wifi_ic);
        assertEquals(app.getString(R.string.wifi_alert_off_msg), dialogMessage());
        assertEquals(R.drawable.ic_wifi_off, icon());
        // a second tap within the second finds no binding to drop, which Android would refuse
        tap(R.id.wifi_ic);
        // The first tap with Wi-Fi off unbound once, and until() then waits up to 10 s for the app
        // to bind again.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        until(() -> !shadowOf(app).getBoundServiceConnections().isEmpty());
    }
}
