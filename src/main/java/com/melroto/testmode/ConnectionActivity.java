/*
 * Lets the user enter a device serial, checks it, saves it in preferences and joins the Wi-Fi
 * network named after it before opening MainActivity. On Android 10 (Q) and later it skips joining
 * and opens MainActivity at once. Below Q it adds the network on the first tick of a one-second
 * timer and navigates after nine ticks. A disabled scan button marks an attempt in progress:
 * onPause cancels the timer, and onResume calls connect again with the tick count kept. On start
 * it asks for fine location permission and closes if the user declines.
 */
package com.melroto.testmode;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.github.ybq.android.spinkit.sprite.Sprite;
import com.github.ybq.android.spinkit.style.ThreeBounce;
import com.google.android.material.checkbox.MaterialCheckBox;

import java.util.Timer;
import java.util.TimerTask;

public class ConnectionActivity extends AppCompatActivity {

    private       MaterialCheckBox          remember;
    private       ConstraintLayout          layout;
    private       WifiManager               wifiManager;
    private       SharedPreferences         prefs;
    private       Timer                     timer;
    private       String                    SSID, serialStr, pass;
    private       AppCompatButton           buttonScan;
    private       EditText                  serial;
    private       ProgressBar               progressBar;
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private final int                       MY_PERMISSIONS_ACCESS_FINE_LOCATION = 1;
    private       WifiInfo                  wifiInfo;
    private       AlertDialog.Builder       builder;
    /**
     * Platform level read once in onCreate; it picks the join path in connect.
     */
    private       int sdk;
    /**
     * Timer ticks of the current attempt; reset by each valid button press and kept across pause
     * and resume.
     */
    int ticks = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_connection);
        layout = findViewById(R.id.connection_activity);
        buttonScan = findViewById(R.id.scan_btn);
        serial = findViewById(R.id.serial_et1);
        remember = findViewById(R.id.remember_cb);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Holds "remember", "ssidSaved" and "ssid".
        prefs = getSharedPreferences("wifiPrefs", MODE_PRIVATE);
        progressBar = findViewById(R.id.spin_kit);
        Sprite threeBounce = new ThreeBounce();
        progressBar.setIndeterminateDrawable(threeBounce);

        sdk = Build.VERSION.SDK_INT;
        builder = new AlertDialog.Builder(ConnectionActivity.this);

        // A remembered serial refills the field and the box.
        if (prefs.getBoolean("remember", false)) {
            serial.setText(prefs.getString("ssidSaved", ""));
            remember.setChecked(true);
        }

        // Apps can no longer switch Wi-Fi on this way from Android 10, so it is only tried below
        // Q.
        if(sdk < Build.VERSION_CODES.Q) {
            if (!wifiManager.isWifiEnabled())
                wifiManager.setWifiEnabled(true);
        }

        // Without the permission, a dialog explains the request before the system prompt appears.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            AlertDialog.Builder builder = new AlertDialog.Builder(ConnectionActivity.this);
            builder.setMessage("\u062f\u0631 \u0627\u062f\u0627\u0645\u0647 \u0627\u0632 \u0634\u0645\u0627 \u062f\u0633\u062a\u0631\u0633\u06cc \u0628\u0647 \u0645\u0648\u0642\u0639\u06cc\u062a \u062f\u0633\u062a\u06af\u0627\u0647 \u062e\u0648\u0627\u0633\u062a\u0647 \u0645\u06cc\u0634\u0648\u062f\u060c \u0628\u0631\u0627\u06cc \u0627\u062a\u0635\u0627\u0644 \u062e\u0648\u062f\u06a9\u0627\u0631 \u0628\u0627\u06cc\u062f \u0627\u06cc\u0646 \u062f\u0633\u062a\u0631\u0633\u06cc \u0628\u0647 \u0628\u0631\u0646\u0627\u0645\u0647 \u062f\u0627\u062f\u0647 \u0634\u0648\u062f. \u0644\u0637\u0641\u0627 \u062a\u0627\u06cc\u06cc\u062f \u06a9\u0646\u06cc\u062f.")
                    .setTitle(getString(R.string.permittion_req_dialog_title));
            builder.setPositiveButton(getString(R.string.alert_dialog_ok_btn_title), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    ActivityCompat.requestPermissions(ConnectionActivity.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            MY_PERMISSIONS_ACCESS_FINE_LOCATION);
                }
            });
            // Declining closes the screen, so the serial form is never used without the
            // permission.
            builder.setNegativeButton(getString(R.string.cancel_btn_txt), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Toast.makeText(ConnectionActivity.this, R.string.permittion_req_cancled_toast, Toast.LENGTH_SHORT).show();
                    finish();
                }
            });

            builder.show();
        }

        buttonScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ticks = 0;
                serialStr = serial.getText().toString();
                // Fewer than eight characters is rejected first; for example "9011234" fails here
                // before the prefix check.
                if(serialStr.length() < 8) {
                    serial.setError("سریال کوتاه است!");
                }else if(!(serialStr.startsWith("901") ||
                        serialStr.startsWith("925") ||
                        serialStr.startsWith("92502") ||
                        serialStr.startsWith("939"))) {
                    serial.setError("سریال اشتباه است!");
                }else {
                    // A checked box keeps the serial for the next launch; an unchecked one erases
                    // any saved serial.
                    if(remember.isChecked()) {
                        prefs.edit().putBoolean("remember", true).apply();
                        prefs.edit().putString("ssidSaved", serialStr).apply();
                    }else {
                        prefs.edit().putString("ssidSaved", "").apply();
                        prefs.edit().putBoolean("remember", false).apply();
                    }

                    // Stored under "ssid" whatever the box says.
                    prefs.edit().putString("ssid", serialStr).apply();
                    connect();
                    progressBar.setVisibility(View.VISIBLE);
                    // The disabled button is what onResume reads as an attempt in progress.
                    buttonScan.setEnabled(false);
                }
            }
        });
    }

    private void connect() {
        // Network name and key come from the serial. For "90112345678" the SSID is
        // "MSB90112345678" and the key drops the "901" prefix, giving "msb12345678"; for
        // "92512345" the key is the serial itself.
        SSID = "MSB" + serialStr;
        if(serialStr.startsWith("901"))
            pass = "msb" + serialStr.substring(3);
        else
            pass = serialStr;

        if(sdk >= Build.VERSION_CODES.Q) {
            navigateToMainActivity();
        }else {
            // Stops any earlier timer so two never tick at once.
            cancelTimer();
            timer = new Timer();
            // Ticks run every second. Only the first tick configures the network. On the ninth
            // tick the count reaches 9, so navigation happens about 9 s after the start.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if(ticks == 0) {
                        WifiConfiguration wifiConfig = new WifiConfiguration();
                        // WifiConfiguration takes ASCII names and keys inside double quotes.
                        wifiConfig.SSID = String.format("\"%s\"", SSID);
                        wifiConfig.preSharedKey = String.format("\"%s\"", pass);
                        // addNetwork returns the new network's id, or -1 if it could not be added.
                        int netId = wifiManager.addNetwork(wifiConfig);
                        wifiInfo = wifiManager.getConnectionInfo();
                        wifiManager.disconnect();
                        wifiManager.reconnect();
                        // Passing true disables the other saved networks so the device joins this
                        // one.
                        wifiManager.enableNetwork(netId, true);
                    }
                    ticks++;
                    if (ticks > 8) {
                        // The timer thread cannot touch views or start activities, so navigation
                        // runs on the UI thread.
                        runOnUiThread(() -> {
                            navigateToMainActivity();
                        });
                    }
                }
            }, 1000, 1000);
        }
    }

    /**
     * Resets the spinner and button, then opens MainActivity and closes this screen.
     */
    private void navigateToMainActivity() {
        progressBar.setVisibility(View.INVISIBLE);
        if (buttonScan != null)
            buttonScan.setEnabled(true);
        startActivity(new Intent(ConnectionActivity.this, MainActivity.class));
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops the join attempt; onResume takes it up again.
        cancelTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The button stays disabled while an attempt is under way. Its tick count is kept, so the
        // attempt goes on where it stopped.
        if (!buttonScan.isEnabled())
            connect();
    }

    @Override
    protected void onDestroy() {
        cancelTimer();
        super.onDestroy();
    }

    /**
     * Nulling the field after cancel lets the null check treat the timer as gone; purge drops its
     * cancelled tasks.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A grant starts a Wi-Fi scan; a denial does nothing here.
        if (requestCode == MY_PERMISSIONS_ACCESS_FINE_LOCATION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                wifiManager.startScan();
            }
        }

    }

}
