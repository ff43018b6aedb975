package com.melroto.testmode;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The phone: starts the app under Robolectric from the manifest's launcher activity and lets a
 * person use it from the terminal. It draws the window on every tick of its clock, as a phone draws
 * frame after frame, and prints the screen (views with their ids and texts, the open dialog, toasts)
 * after each command and whenever what it shows changes. Commands:
 *   tap ID|TEXT      press a view by its id name, or the view that shows TEXT
 *   type ID|HINT TEXT  put TEXT in an edit field
 *   pick FILE        answer the open image picker with FILE
 *   open ACTIVITY    start one of the app's activities, as the phone's launcher can
 *   swipe            slide the drawer open from the screen's edge
 *   back | show | wait SECONDS | quit
 * The board's address and the company server come from -Dboard (127.0.0.1) and -Dserver
 * (http://127.0.0.1:8080/), as the stand-ins in stubs/ listen.
 * With -Drobolectric.bindRealServices=true, which the pom gives it, Robolectric makes a bound service
 * on its first bind and ends it on its last unbind, as Android does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class Phone {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private ShadowActivity.IntentForResult picker;
    private String lastToast;
    private StringBuilder screen;
    private String shown;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Phone.class);
        // as Android logs a crash: what the app threw, with its stack trace
        for (Failure failure : result.getFailures()) System.out.print(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        PrintStream err = System.err;
        // Robolectric reports every broadcast on standard error; the screen leaves those out
        System.setErr(new PrintStream(new ByteArrayOutputStream() {
            @Override
            public synchronized void flush() {
                String text = toString();
                if (!text.endsWith("\n")) return; // a line comes in pieces
                reset();
                if (!text.startsWith("Intent = ")) err.print(text);
            }
        }, true));
        Urls.board = System.getProperty("board", "127.0.0.1");
        String server = System.getProperty("server", "http://127.0.0.1:8080/");
        Urls.host = server + "wm/";
        Urls.hostssl = server + "wm/";
        Urls.otp = server + "otp";
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");

        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) input.add(line);
            } catch (Exception ignored) {
            }
            input.add("quit");
        });
        reader.setDaemon(true);
        reader.start();
        show(true);
        while (true) {
            String line = input.poll(100, TimeUnit.MILLISECONDS);
            tick();
            if (line == null) continue;
            String[] w = line.trim().split("\\s+", 3);
            try {
                if (w[0].equals("quit")) break;
                else if (w[0].equals("tap")) tap(line.trim().substring(4).trim());
                else if (w[0].equals("type")) ((EditText) find(w[1])).setText(w.length > 2 ? w[2] : "");
                else if (w[0].equals("back")) current().onBackPressed();
                else if (w[0].equals("swipe")) ((DrawerLayout) current().findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
                else if (w[0].equals("open")) start(new Intent().setClassName(current(), "com.melroto.testmode." + w[1]));
                else if (w[0].equals("pick")) pick(new File(line.trim().substring(5).trim()));
                else if (w[0].equals("wait")) {
                    for (long end = System.currentTimeMillis() + (long) (Double.parseDouble(w[1]) * 1000); System.currentTimeMillis() < end; ) {
                        Thread.sleep(100);
                        tick();
                    }
                }
                else if (!w[0].equals("show")) System.out.println("? tap, type, pick, back, swipe, open, show, wait, quit");
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            shadowOf(Looper.getMainLooper()).idle();
            follow();
            show(true);
        }
        System.exit(0);
    }

    /** One tick of the phone's clock: the app's delayed work follows the real clock, then a frame. */
    private void tick() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View window = current().getWindow().getDecorView();
        if (window.getWidth() > 0)
            window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        follow();
        show(false);
    }

    private Activity current() {
        return stack.peek().get();
    }

    private void start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (!stack.isEmpty()) stack.peek().pause().stop();
        stack.push(Robolectric.buildActivity(type, intent).setup());
    }

    /** Follows the app from screen to screen; true when the screen changed. */
    private boolean follow() throws Exception {
        boolean changed = false;
        while (!stack.isEmpty()) {
            ShadowActivity shadow = shadowOf(current());
            // every start is listed twice: with its request code (-1 for none), and as an intent
            ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
            Intent next = shadow.getNextStartedActivity();
            if (forResult != null && forResult.requestCode >= 0 && Intent.ACTION_CHOOSER.equals(next.getAction())) {
                picker = forResult;
                System.out.println("(the app asks for an image: pick FILE)");
            } else if (next != null && next.getComponent() != null) {
                boolean finishing = current().isFinishing();
                if (finishing) stack.pop().pause().stop().destroy();
                start(next);
            } else if (next != null) {
                System.out.println("(the app opens " + next.getAction() + ")");
            } else if (current().isFinishing()) {
                stack.pop().pause().stop().destroy();
                if (stack.isEmpty()) {
                    System.out.println("(the app has closed)");
                    System.exit(0);
                }
                stack.peek().restart().resume();
            } else {
                return changed;
            }
            changed = true;
        }
        return changed;
    }

    private void pick(File file) {
        // handed over as a gallery app does, through a content uri
        Uri uri = Uri.parse("content://phone.gallery" + file.getAbsolutePath());
        shadowOf(current().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        shadowOf(current()).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : current().getWindow().getDecorView();
    }

    private View find(String name) {
        Application app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) id = app.getResources().getIdentifier(name, "id", "android");
        View view = id == 0 ? null : root().findViewById(id);
        if (view == null && id != 0) view = current().findViewById(id);
        if (view == null) view = byText(root(), name);
        if (view == null) throw new IllegalArgumentException("no view " + name);
        return view;
    }

    private View byText(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && (((TextView) view).getText().toString().trim().equals(text)
                || String.valueOf(((TextView) view).getHint()).startsWith(text))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = byText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Presses as a finger does; a text without a click of its own passes the tap to its row. */
    private void tap(String name) {
        View view = find(name);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
    }

    /** Prints the screen, always or only when it changed. */
    private void show(boolean always) {
        screen = new StringBuilder("==== " + current().getClass().getSimpleName() + "\n");
        print(current().getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            screen.append("---- dialog\n");
            print(dialog.getWindow().getDecorView());
        }
        if (always || !screen.toString().equals(shown)) System.out.print(screen);
        shown = screen.toString();
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) System.out.println("toast: " + toast);
        lastToast = toast;
        System.out.flush();
    }

    private void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
            return;
        }
        StringBuilder line = new StringBuilder(view.getClass().getSimpleName());
        if (view.getId() > 0) line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        if (view instanceof TextView && ((TextView) view).length() > 0)
            line.append(" \"").append(((TextView) view).getText()).append('"');
        if (view instanceof EditText && ((EditText) view).getError() != null)
            line.append(" error: ").append(((EditText) view).getError());
        if (view instanceof CompoundButton) line.append(((CompoundButton) view).isChecked() ? " [x]" : " [ ]");
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) line.append(image(((ImageView) view).getDrawable()));
        if (!view.isEnabled()) line.append(" (disabled)");
        if (view.getId() > 0 || view instanceof TextView) screen.append("  ").append(line).append('\n');
    }

    private String image(Drawable drawable) {
        int res = shadowOf(drawable).getCreatedFromResId();
        return res > 0 ? " image:" + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(res) : " image";
    }
}
