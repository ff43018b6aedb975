/*
 * Handles sign-up: it validates four fields, rewrites the mobile number with a +98 prefix and
 * opens a code-entry dialog. The first request in each two-minute window makes a 4-digit code with
 * SecureRandom and posts it to Urls.otp; later requests reuse the stored code. A matching entry
 * posts the account with a device id to host + Urls.create, and text in the response picks the
 * message shown. On success it returns to Login after one second.
 */
package com.melroto.testmode;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.melroto.testmode.ui_components.ColoredSnackBar;

import java.security.SecureRandom;
import java.util.Objects;

public class SignUp extends AppCompatActivity {
    String host;

    private static final String TAG = "devtag";
    AppCompatEditText email, username, pass, retype;
    AppCompatButton create;
    TextView have;
    String IME = "";
    /**
     * Holds the last code sent; it stays valid for checking until a new one replaces it.
     */
    int otp;
    /**
     * Gates sending a new code: it is set false when a code is sent and set back to true 120000 ms
     * later by a posted Runnable.
     */
    Boolean first = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        email = findViewById(R.id.email);
        username = findViewById(R.id.newuser);
        pass = findViewById(R.id.newpass);
        retype = findViewById(R.id.retype);
        create = findViewById(R.id.create);
        have = findViewById(R.id.have);
        // Must run before any AndroidNetworking.post call in this activity.
        AndroidNetworking.initialize(this);
        have.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SignUp.this, Login.class));
                finish();
            }
        });
        // Only API level 19 exactly uses Urls.host; every other level uses Urls.hostssl.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            host = Urls.host;
        } else {
            host = Urls.hostssl;
        }
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                @Nullable Editable e = username.getText();
                // requireNonNull throws NullPointerException if the field's text is null instead
                // of treating it as empty.
                final String u = Objects.requireNonNull(e).toString();
                e = pass.getText();
                final String p = Objects.requireNonNull(e).toString();
                e = retype.getText();
                final String r = Objects.requireNonNull(e).toString();
                e = email.getText();
                final String s = Objects.requireNonNull(e).toString();
                // Lengths are checked untrimmed, so a field holding only spaces counts as filled.
                if (s.length() == 0 || u.length() == 0 || p.length() == 0 || r.length() == 0) {
                    ColoredSnackBar.alert(Snackbar.make(view, "لطفا همه موارد را کامل کنید...", BaseTransientBottomBar.LENGTH_SHORT)).setTextColor(getResources().getColor(R.color.colorTextWhite)).show();
                } else {
                    // For example "09123456789" becomes "+989123456789", "9123456789" becomes
                    // "+989123456789", and anything starting with "+" is kept as typed.
                    String user = u;
                    if (user.startsWith("0")) {
                        user = user.substring(1);
                        user = "+98" + user;
                    } else if (!user.startsWith("+")) {
                        user = "+98" + user;
                    }
                    // The length is checked after the prefix is added, so "1234567" becomes
                    // "+981234567", which has 10 characters and passes.
                    if (user.length() < 10) {
                        ColoredSnackBar.alert(Snackbar.make(view, " شماره موبایل باید حداقل ۱۰ حرف باشد...", BaseTransientBottomBar.LENGTH_SHORT)).setTextColor(getResources().getColor(R.color.colorTextWhite)).show();
                    } else if (p.length() < 4) {
                        ColoredSnackBar.alert(Snackbar.make(view, "رمزعبور باید حداقل ۴ حرف باشد...", BaseTransientBottomBar.LENGTH_SHORT)).setTextColor(getResources().getColor(R.color.colorTextWhite)).show();
                    } else if (!p.equals(r)) {
                        ColoredSnackBar.alert(Snackbar.make(view, "رمز عبور و تکرارش مطابقت ندارد...", BaseTransientBottomBar.LENGTH_SHORT)).setTextColor(getResources().getColor(R.color.colorTextWhite)).show();
                    } else {
                        final AlertDialog.Builder alert = new AlertDialog.Builder(SignUp.this);
                        final EditText edittext = new EditText(SignUp.this);
                        alert.setTitle("تایید تلفن همراه");
                        alert.setView(edittext);
                        alert.setCancelable(false);
                        // When a code was already sent in this window, the message also asks the
                        // user to wait two minutes for a new one.
                        if (first)
                            alert.setMessage("کد ارسالی را وارد کنید.");
                        else
                            alert.setMessage("کد ارسالی را وارد کنید.\n برای کد جدید ۲ دقیقه صبر کنید.");

                        LinearLayout layoutName = new LinearLayout(SignUp.this);
                        layoutName.setOrientation(LinearLayout.VERTICAL);
                        layoutName.addView(edittext); // displays the user input bar
                        edittext.setHint("کد تایید");
                        // Replaces the earlier setView call; the dialog shows the vertical layout
                        // wrapping the code field.
                        alert.setView(layoutName);
                        final String finalUser = user;
                        if (first) {
                            SecureRandom random = new SecureRandom();
                            int low = 1000;
                            int high = 9999;
                            // nextInt(8999) + 1000 gives codes from 1000 to 9998, always four
                            // digits.
                            otp = random.nextInt(high - low) + low;
                            first = false;
                            // The code goes to the normalized number; only a failed request shows
                            // an error, while a response is just logged.
                            AndroidNetworking.post(Urls.otp).addBodyParameter("receptor", user).addBodyParameter("token", String.valueOf(otp)).addBodyParameter("template", "otp").build().getAsString(new StringRequestListener() {
                                @Override
                                public void onResponse(String response) {
                                    Log.i("OTP", response);
                                }

                                @Override
                                public void onError(ANError anError) {
                                    ColoredSnackBar.alert(Snackbar.make(view, "ارتباط با سرور برقرار نیست...", BaseTransientBottomBar.LENGTH_SHORT)).setTextColor(getResources().getColor(R.color.colorTextWhite)).show();
                                }
                            });
                            // The Handler is created on the UI thread inside onClick, so the reset
                            // runs there two minutes later.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    first = true;
                                }
                            }, 120000);
                        }
                        // Cancel just closes the dialog; otp keeps its value, so reopening within
                        // the window checks against the same code.
                        alert.setNeutralButton("لغو", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });
                        alert.setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String otpIn = edittext.getText().toString();
                                // String comparison works because otp never has leading zeros.
                                if (otpIn.equals(String.valueOf(otp))) {
                                    createAccount(finalUser, p, s, view);
                                } else {
                                    Toast.makeText(SignUp.this, "کد اشتباه است!...", Toast.LENGTH_SHORT).show();
                                    // the code field moves from this dialog to the one shown again
                                    ((ViewGroup) layoutName.getParent()).removeView(layoutName);
                                    alert.show();
                                }

                            }
                        });
                        alert.show();
                    }
                }
            }

            private void createAccount(final String user, final String p, final String s, final View view) {
                // The device id is fetched at submit time and kept in the IME field.
                IME = DeviceID.getPsuedoUniqueID();
                // The email field's value is sent as the "name" parameter.
                AndroidNetworking.post(host + Urls.create).addBodyParameter("mobile", user).addBodyParameter("password", p).addBodyParameter("name", s).addBodyParameter("imei", IME).build().getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("SRV", response);
                        // Matching is substring-based and case-insensitive, checked in order, so a
                        // response containing "done" counts as success before any other check.
                        if (response.toLowerCase().contains("done")) {
                            ColoredSnackBar.success(Snackbar.make(view, "حساب شما ساخته شد...", BaseTransientBottomBar.LENGTH_SHORT)).setTextColor(getResources().getColor(R.color.colorTextWhite)).show();
                            // The one-second delay lets the success message show before Login
                            // replaces this screen.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startActivity(new Intent(SignUp.this, Login.class));
                                    finish();
                                }
                            }, 1000);
                        } else if (response.toLowerCase().contains("ime-exist")) {
                            ColoredSnackBar.alert(Snackbar.make(view, "این دستگاه قبلا با شماره دیگری ثبت نام کرده...", BaseTransientBottomBar.LENGTH_SHORT)).setTextColor(getResources().getColor(R.color.colorTextWhite)).show();
                        } else if (response.toLowerCase().contains("ime-exist")) {
                            ColoredSnackBar.alert(Snackbar.make(view, "شماره موبایل موجود است...", BaseTransientBottomBar.LENGTH_SHORT)).setTextColor(getResources().getColor(R.color.colorTextWhite)).show();
                        } else {
                            // Any response matching no known marker is treated as a failure and
                            // logged under TAG.
                            ColoredSnackBar.alert(Snackbar.make(view, "ناموفق...", BaseTransientBottomBar.LENGTH_SHORT)).setTextColor(getResources().getColor(R.color.colorTextWhite)).show();
                            Log.i(TAG, "onResponse: " + response);
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Covers transport and server errors reported by AndroidNetworking, not
                        // account-level rejections.
                        ColoredSnackBar.alert(Snackbar.make(view, "ارتباط با سرور برقرار نیست...", BaseTransientBottomBar.LENGTH_SHORT)).setTextColor(getResources().getColor(R.color.colorTextWhite)).show();
                    }
                });
            }
        });
    }
}
