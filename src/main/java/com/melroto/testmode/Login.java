/*
 * Handles login: when the session flag is already set it goes straight to ConnectionActivity;
 * otherwise it prefills the saved mobile value and hides the register link. On tap it checks the
 * username against a fixed name and the password against a Wi-Fi value from the "wifiPrefs" file,
 * falling back to a fixed constant. A match writes the session fields into SessionManager's prefs
 * file before moving on.
 */
package com.melroto.testmode;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.melroto.testmode.ui_components.ColoredSnackBar;

public class Login extends AppCompatActivity {

    private static final String WIFI_PREFS_KEY = "wifiPrefs";
    private static final String FIXED_USERNAME = "acmeboard";
    private static final String FIXED_PASSWORD = "YOUR_FALLBACK_PASSWORD";

    private AppCompatEditText user;
    private AppCompatEditText pass;
    private ConstraintLayout main;
    private SessionManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        user = findViewById(R.id.username);
        pass = findViewById(R.id.password);
        TextView createUser = findViewById(R.id.register);
        AppCompatButton login = findViewById(R.id.login);
        main = findViewById(R.id.main);
        manager = new SessionManager(Login.this);

        // The return keeps the click listener from being wired on an activity that
        // navigateToNextPage has already finished.
        if (manager.isLoggedIn()) {
            navigateToNextPage();
            return;
        }

        // manager.key names the same prefs file SessionManager keeps its login flag in, so profile
        // fields and the flag share one file.
        SharedPreferences prefs = getSharedPreferences(manager.key, Context.MODE_PRIVATE);
        user.setText(prefs.getString("mobile", ""));
        createUser.setVisibility(View.GONE);

        login.setOnClickListener(view -> {
            // Only the username is trimmed, so leading or trailing spaces in the password make it
            // fail to match.
            String username = user.getText() == null ? "" : user.getText().toString().trim();
            String password = pass.getText() == null ? "" : pass.getText().toString();

            if (username.isEmpty() || password.isEmpty()) {
                ColoredSnackBar.alert(Snackbar.make(main, "لطفا همه موارد را کامل کنید...", BaseTransientBottomBar.LENGTH_SHORT))
                        .show();
                return;
            }

            String expectedPassword = getExpectedPassword();
            if (FIXED_USERNAME.equals(username) && expectedPassword.equals(password)) {
                saveLoginSession(expectedPassword);
                navigateToNextPage();
            } else {
                ColoredSnackBar.alert(Snackbar.make(main, "نام کاربری یا رمز عبور اشتباه است...", BaseTransientBottomBar.LENGTH_SHORT))
                        .show();
            }
        });
    }

    /**
     * The logged-in flag is set first, then each field goes through its own editor with apply(),
     * so every write is queued asynchronously rather than committed together.
     */
    private void saveLoginSession(String password) {
        manager.setLoggedIn(true);
        SharedPreferences prefs = getSharedPreferences(manager.key, Context.MODE_PRIVATE);
        prefs.edit().putString("mobile", FIXED_USERNAME).apply();
        prefs.edit().putString("name", "Acmeboard").apply();
        prefs.edit().putInt("active", 1).apply();
        prefs.edit().putString("id", "").apply();
        prefs.edit().putString("terms", "").apply();
        prefs.edit().putString("password", password).apply();
    }

    /**
     * Tries "ssid", then "ssidSaved", and returns the first non-blank one trimmed; for example "
     * Net1 " gives "Net1". If both are blank or absent, the fixed constant is returned.
     */
    private String getExpectedPassword() {
        SharedPreferences wifiPrefs = getSharedPreferences(WIFI_PREFS_KEY, Context.MODE_PRIVATE);
        String serial = wifiPrefs.getString("ssid", "");
        if (serial == null || serial.trim().isEmpty()) {
            serial = wifiPrefs.getString("ssidSaved", "");
        }

        if (serial != null && !serial.trim().isEmpty()) {
            return serial.trim();
        }

        return FIXED_PASSWORD;
    }

    /**
     * finish() removes Login from the back stack, so pressing back from the next screen does not
     * return here.
     */
    private void navigateToNextPage() {
        startActivity(new Intent(Login.this, ConnectionActivity.class));
        finish();
    }
}
