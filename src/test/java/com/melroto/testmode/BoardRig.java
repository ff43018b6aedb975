package com.melroto.testmode;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.Board;
import standin.CompanyServer;

/**
 * MainActivity bound to the real ClientService, which talks to the stand-in board on this
 * machine. Android creates a bound service itself; under Robolectric the rig does that part.
 */
public abstract class BoardRig {
    static final String HEARTBEAT = "ABDebugzzzzzzzzz";
    protected final Application app = RuntimeEnvironment.getApplication();
    protected Board board;
    protected MainActivity main;
    private ActivityController<MainActivity> controller;
    private ClientService service;
    private final Intent bind = new Intent(app, ClientService.class);

    /**
     * A snackbar left on a closed activity of an earlier test would hold the app's snackbar
     * queue, which one process shares; a new process starts with none.
     */
    static void forgetSnackbars() throws Exception {
        Field manager = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    /** The stand-in company server and SMS gateway, with the app's Urls pointed at it. */
    static CompanyServer companyServer() throws IOException {
        CompanyServer server = new CompanyServer(0);
        Urls.host = Urls.hostssl = "http://127.0.0.1:" + server.port() + "/wm/";
        Urls.otp = "http://127.0.0.1:" + server.port() + "/otp";
        return server;
    }

    @Before
    public void connect() throws Exception {
        forgetSnackbars();
        Urls.board = "127.0.0.1";
        app.getSharedPreferences("wifiPrefs", 0).edit().putString("ssid", "90112345").apply();
        beforeStart();
        service = Robolectric.buildService(ClientService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ClientService.class), service.onBind(bind));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // the board comes up once the app shows its screen, so the link starts as on a phone
        board = new Board();
        until(() -> icon() == R.drawable.ic_wifi_on);
    }

    /** What the phone holds before MainActivity starts. */
    void beforeStart() throws Exception {
    }

    @After
    public void disconnect() throws Exception {
        service.onUnbind(bind);
        controller.pause().stop().destroy();
        board.close();
    }

    /** Lets time pass on the phone until done, 10 s at most. */
    static void until(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** The next frame the board receives, heartbeats left out; null after 3 s without one. */
    String frame() throws InterruptedException {
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            String line = board.received.poll(10, TimeUnit.MILLISECONDS);
            if (line != null && !line.equals(HEARTBEAT)) return line;
        }
        return null;
    }

    /** The board sends a status line; returns once the app has read it. */
    void status(String line) throws Exception {
        int[] got = {0};
        BroadcastReceiver seen = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (line.equals(intent.getStringExtra("msg"))) got[0]++;
            }
        };
        app.registerReceiver(seen, new IntentFilter("RX"), Context.RECEIVER_NOT_EXPORTED);
        board.send(line);
        until(() -> got[0] > 0);
        app.unregisterReceiver(seen);
    }

    void page(int position) {
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps as a finger does: the view is pressed while it is clicked. */
    void tap(int id) {
        View view = main.findViewById(id);
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    <T extends View> T view(int id) {
        return main.findViewById(id);
    }

    String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The text of the snackbar on show, or null. */
    static String snack(Activity activity) {
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** Lets the snackbar on show run out, so the next one does not replace it mid-way. */
    static void snackbarGone(Activity activity) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        until(() -> snack(activity) == null);
    }

    String snack() {
        return snack(main);
    }

    int icon() {
        return shadowOf(((ImageView) main.findViewById(R.id.wifi_ic)).getDrawable()).getCreatedFromResId();
    }

    static AlertDialog dialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    static String dialogMessage() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    static void answer(int which) {
        dialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
