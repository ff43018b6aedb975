/*
 * Runs SignUp against the CompanyServer that BoardRig starts, and closes it after each test. fill
 * types the four fields and clicks create. snackbar waits for a message and then for it to
 * disappear, so the next wait cannot match the old snackbar. The tests check the field rules in
 * order, account creation with the texted code (the mobile is expected in +98 form), refusal of a
 * second account for the same device id, and the message shown when the server is closed.
 */
package com.melroto.testmode;

import static com.melroto.testmode.BoardRig.answer;
import static com.melroto.testmode.BoardRig.dialog;
import static com.melroto.testmode.BoardRig.snack;
import static com.melroto.testmode.BoardRig.snackbarGone;
import static com.melroto.testmode.BoardRig.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.CompanyServer;

/** Sign-up, against the stand-in company server and SMS gateway. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    private CompanyServer server;
    private SignUp signUp;

    @Before
    public void start() throws Exception {
        BoardRig.forgetSnackbars();
        server = BoardRig.companyServer();
        signUp = Robolectric.buildActivity(SignUp.class).setup().get();
    }

    @After
    public void stop() {
        server.close();
    }

    private void fill(String name, String mobile, String pass, String retype) {
        ((EditText) signUp.findViewById(R.id.email)).setText(name);
        ((EditText) signUp.findViewById(R.id.newuser)).setText(mobile);
        ((EditText) signUp.findViewById(R.id.newpass)).setText(pass);
        ((EditText) signUp.findViewById(R.id.retype)).setText(retype);
        signUp.findViewById(R.id.create).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waiting for the snackbar to go keeps a later until from matching this one while it is still
     * shown.
     */
    private void snackbar(String text) throws InterruptedException {
        until(() -> text.equals(snack(signUp)));
        snackbarGone(signUp);
    }

    /** The code field of the verification dialog. */
    private static EditText codeField(View view) {
        if (view instanceof EditText) return (EditText) view;
        // The instanceof test in the condition ends the loop at once for views that are not
        // groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = codeField(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private void enterCode(String code) {
        codeField(dialog().getWindow().getDecorView()).setText(code);
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void checksFieldsThenCreatesTheAccountWithTheTextedCode() throws Exception {
        fill("", "09121234567", "1234", "1234");
        snackbar("لطفا همه موارد را کامل کنید...");
        // "0912" has four characters, under the ten the mobile needs; next, "123" is one short of
        // the four the password needs.
        fill("Ali", "0912", "1234", "1234");
        snackbar(" شماره موبایل باید حداقل ۱۰ حرف باشد...");
        fill("Ali", "09121234567", "123", "123");
        snackbar("رمزعبور باید حداقل ۴ حرف باشد...");
        fill("Ali", "09121234567", "1234", "1235");
        snackbar("رمز عبور و تکرارش مطابقت ندارد...");
        fill("Ali", "09121234567", "1234", "1234");
        // 09121234567 is expected to reach the gateway as +989121234567, with the leading 0
        // replaced by +98.
        until(() -> server.sms.containsKey("+989121234567"));
        // A wrong code raises a toast; the next enterCode still finds a dialog to type into.
        enterCode("0");
        assertEquals("کد اشتباه است!...", ShadowToast.getTextOfLatestToast());
        enterCode(server.sms.get("+989121234567"));
        snackbar("حساب شما ساخته شد...");
        // The account is stored under this device's pseudo-unique id with the mobile in +98 form.
        assertEquals("+989121234567", server.accounts.get(DeviceID.getPsuedoUniqueID()).get("mobile"));
        until(() -> shadowOf(signUp).peekNextStartedActivity() != null);
        assertEquals(Login.class.getName(), shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void secondAccountOnThisDeviceIsRefused() throws Exception {
        // An account already registered for this device, under a different mobile, makes the
        // server refuse the new one.
        server.accounts.put(DeviceID.getPsuedoUniqueID(), java.util.Map.of("mobile", "+989120000000"));
        fill("Ali", "+989121234567", "1234", "1234");
        until(() -> server.sms.containsKey("+989121234567"));
        enterCode(server.sms.get("+989121234567"));
        snackbar("این دستگاه قبلا با شماره دیگری ثبت نام کرده...");
        // After the refusal, the create button is expected to be enabled.
        assertTrue(signUp.findViewById(R.id.create).isEnabled());
    }

    @Test
    public void unreachableGatewayIsReported() throws Exception {
        // With the server closed before the click, the request fails and the unreachable-server
        // snackbar must appear.
        server.close();
        fill("Ali", "9121234567", "1234", "1234");
        snackbar("ارتباط با سرور برقرار نیست...");
    }
}
