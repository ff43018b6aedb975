/*
 * Runs the service-test screen for a board reached over Wi-Fi. It hosts motor, water, temperature
 * and door fragments, and each fragment's buttons send short text commands through sendText to a
 * bound ClientService via a Messenger. Replies arrive as "RX" broadcasts that RxBroadCast hands to
 * onReceivedCommand, which parses fields and a positional status block and pushes the results back
 * into the fragments and the valve flags. onStart binds the service, onStop unbinds it, and
 * wifiDialog rebinds after checking the network. A Timer sends a heartbeat every 5 s while the
 * board has reported itself connected.
 */
package com.melroto.testmode;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;
import android.text.format.Formatter;
import android.util.Log;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.melroto.testmode.adapters.TabViewPagerAdapter;
import com.melroto.testmode.fragment.DoorFragment;
import com.melroto.testmode.fragment.MotorFragment;
import com.melroto.testmode.fragment.NavDrawerFragment;
import com.melroto.testmode.fragment.TempFragment;
import com.melroto.testmode.fragment.WaterFragment;
import com.melroto.testmode.interfaces.SendReqToActivity;
import com.melroto.testmode.interfaces.ViewPagerSetting;
import com.melroto.testmode.ui_components.ColoredSnackBar;
import com.melroto.testmode.ui_components.NavDrawerDivider;
import com.melroto.testmode.ui_components.NavDrawerEntry;
import com.melroto.testmode.ui_components.NavDrawerGroupId;
import com.melroto.testmode.ui_components.NavDrawerWithIcon;
import com.melroto.testmode.ui_components.NavDrawerWithoutIcon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements SendReqToActivity and ViewPagerSetting so the drawer, the pager adapter and the
 * fragments can call back into this activity for navigation actions, the fragment manager and the
 * fragment instances.
 */
public class MainActivity extends AppCompatActivity implements SendReqToActivity,ViewPagerSetting {

    /**
     * The four fragments are created once and kept for the activity's whole life. The listeners
     * set in onCreate are attached to these exact instances, and getFragment hands the same
     * objects out, so replacing one here would leave its listeners unwired.
     */
    private final MotorFragment motorFragment = new MotorFragment();
    private final WaterFragment waterFragment = new WaterFragment();
    private final TempFragment tempFragment = new TempFragment();
    private final DoorFragment doorFragment = new DoorFragment();
    private DrawerLayout drawerLayout;
    private NavDrawerFragment navDrawerFragment = new NavDrawerFragment();
    private AlertDialog.Builder builder;
    private ImageView serverStatus;

    /**
     * Changed only by RxBroadCast: "CNN" sets it and "NNN" clears it. It gates the heartbeat,
     * which reads it from the Timer thread.
     */
    private boolean connected = false;
    private boolean activated = true;
    /**
     * Record which inlet valves are open. They are set by the water buttons and by status
     * positions 5 to 7 in onReceivedCommand. The full-level control is enabled only when all three
     * are false.
     */
    private boolean hotOn, firstOn,secondOn;
    private WifiManager wifiManager;

    private SharedPreferences wifiPrefs;
    private boolean isActivatedShowed=false;

    private RxBroadCast rxBroadCast;
    private boolean rxReceiverRegistered;

    /**
     * Null until onServiceConnected and again after onServiceDisconnected. While it is null,
     * sendText drops every command.
     */
    private Messenger mService = null;
    /**
     * True once bindService has been called, even before the connection arrives, so onStop and
     * wifiDialog know an unbindService call is due.
     */
    private boolean bound;
    private Timer heartTimer;
    /**
     * True while a hydrostat or door-lock type confirmation dialog waits for an answer. During
     * that time onReceivedCommand skips CurrentHyd and CurrentDoor, so incoming status does not
     * overwrite the choice the user is confirming.
     */
    private boolean dial = false;

    @SuppressLint("WifiManagerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Read only by wifiDialog, for the "ssid" key.
        wifiPrefs = getSharedPreferences("wifiPrefs", Context.MODE_PRIVATE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        bound = false;

        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        // Wi-Fi is switched on programmatically only below Android Q. On newer versions the user
        // is sent to the system settings instead (wifiDialog case 3).
        if (wifiManager != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
                wifiManager.setWifiEnabled(true);
            }

        ViewPager viewPager = findViewById(R.id.view_pager);
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        drawerLayout = findViewById(R.id.drawer_layout);
        serverStatus = findViewById(R.id.wifi_ic);

        TabViewPagerAdapter pagerAdapter = new TabViewPagerAdapter(getSupportFragmentManager());
        // Keeps the screen awake for the whole test session.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Gives the adapter this activity as its ViewPagerSetting, which supplies getFragment and
        // FragmentManager.
        pagerAdapter.setPagerSetting(this);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(3);
        tabLayout.setupWithViewPager(viewPager);

        // Must run before initialiseToolbarAndNav, because the toolbar click listener uses the
        // navDrawerFragment this call looks up.
        initialiseNavDrawerFragment();
        initialiseToolbarAndNav();
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.tabIndicator));

        // Wires command listeners onto the fragment fields. The confirmations they show reuse the
        // shared builder field.
        doorListeners();
        motorListeners();
        waterListeners();
        tempListeners();

        // Registered once here and unregistered only in onDestroy, so status broadcasts keep
        // updating the fragments while the activity is stopped.
        rxBroadCast = new RxBroadCast();
        registerRxReceiver();

        // The indefinite "connecting" snackbar stays up until it is dismissed or replaced by
        // another snackbar, such as the success one shown on "CNN".
        serverStatus.setOnClickListener(v -> {
            ColoredSnackBar.info(Snackbar.make(drawerLayout, "در حال اتصال...", Snackbar.LENGTH_INDEFINITE)).show();
            wifiDialog();
        });

        // periodic heartbeat to the board while connected, until onDestroy cancels it
        heartTimer = new Timer();

        // Runs on the Timer's own background thread: the first run is after 1 s, then every 5 s at
        // a fixed rate. Nothing is sent until connected is true.
        heartTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (connected) {
                    // Heartbeat command; it goes through sendText, so it is silently dropped if
                    // the service is not bound.
                    sendText("ABDebugzzzzzzzzz");
                    Log.i("Debug", "Debug");
                }
            }
        }, 1000, 5000);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Classifies the Wi-Fi state with checkWifi and shows guidance for codes 1, 2 and 3. For 0 and
     * 3 it then rebinds the service, because case 3 has no break.
     */
    private void wifiDialog() {
        builder = new AlertDialog.Builder(this);

        int p = checkWifi();
        // Falls back to a built-in SSID when none has been saved.
        String ssid = wifiPrefs.getString("ssid", "90101");
        switch (p) {
            case 1:/*Not connected to any network*/
                // The network name is "MSB" plus the stored SSID. SSIDs starting with "901" use a
                // different password rule from the others, which is built from the SSID minus its
                // first three characters.
                if (ssid.startsWith("901")) {
                    builder.setMessage("اتصال به دستگاه برقرار نشد." +
                                    "\nمطمئن شوید دستگاه روشن است." +
                                    "\nسپس به شبکه با مشخصات زیر متصل شوید:" +
                                    "\n\nنام شبکه:MSB" + ssid + "\nرمز عبور:msb" + ssid.substring(3))
                            .setNegativeButton(getString(R.string.dialog_negative_btn_title), (dialog, which) -> {
                            })
                            .setPositiveButton(getString(R.string.alert_dialog_ok_btn_title), (dialog, which) -> {
                                // The positive button opens the system Wi-Fi settings, and the
                                // negative one only dismisses the dialog.
                                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                startActivity(intent);
                            })
                            .setCancelable(true)
                            .show();
                } else {
                    builder.setMessage("اتصال به دستگاه برقرار نشد." +
                                    "\nمطمئن شوید دستگاه روشن است." +
                                    "\nسپس به شبکه با مشخصات زیر متصل شوید:" +
                                    "\n\nنام شبکه:MSB" + ssid + "\nرمز عبور:" + ssid)
                            .setNegativeButton(getString(R.string.dialog_negative_btn_title), (dialog, which) -> {
                            })
                            .setPositiveButton(getString(R.string.alert_dialog_ok_btn_title), (dialog, which) -> {
                                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                startActivity(intent);
                            })
                            .setCancelable(true)
                            .show();
                }
                break;
            case 2:/*Connected to a network other than the device's*/
                if (ssid.startsWith("901")) {
                    builder.setTitle("")
                            .setMessage("اتصال به دستگاه برقرار نشد.\nمطمئن شوید دستگاه روشن است." +
                                    "\nسپس به شبکه با مشخصات زیر متصل شوید:" +
                                    "\n\nنام شبکه:MSB" + ssid + "\nرمز عبور:msb" + ssid.substring(3))
                            .setNegativeButton(getString(R.string.dialog_negative_btn_title), (dialog, which) -> {
                            })
                            .setPositiveButton(getString(R.string.alert_dialog_ok_btn_title), (dialog, which) -> {
                                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                startActivity(intent);
                            })
                            .setCancelable(true)
                            .show();
                } else {
                    builder.setMessage("اتصال به دستگاه برقرار نشد.\nمطمئن شوید دستگاه روشن است." +
                                    "\nسپس به شبکه با مشخصات زیر متصل شوید:" +
                                    "\n\nنام شبکه:MSB" + ssid + "\nرمز عبور:" + ssid)
                            .setNegativeButton(getString(R.string.dialog_negative_btn_title), (dialog, which) -> {
                            })
                            .setPositiveButton(getString(R.string.alert_dialog_ok_btn_title), (dialog, which) -> {
                                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                startActivity(intent);
                            })
                            .setCancelable(true)
                            .show();
                }
                break;
            case 3:/*WiFi is off*/
                builder.setMessage(getString(R.string.wifi_alert_off_msg))
                        .setNegativeButton(getString(R.string.dialog_negative_btn_title), (dialog, which) -> {
                        })
                        .setPositiveButton(getString(R.string.alert_dialog_ok_btn_title), (dialog, which) -> {
                            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            startActivity(intent);
                        })
                        .setCancelable(true)
                        .show();
            // Reached for 0 (on the board's subnet) and for 3. Drops the binding, if there is one,
            // and binds again 1 s later unless the screen has stopped meanwhile (onStart binds
            // then). The icon is set to off here, and only a "CNN" received while disconnected
            // turns it back on.
            default:
                serverStatus.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_wifi_off, getTheme()));
                if (bound)
                    unbindService(mConnection);
                bound = false;
                // The Handler binds to the main looper, because wifiDialog runs from a click. The
                // lifecycle check stops a bind after onStop, which would otherwise outlive the
                // unbind that onStop performs.
                new Handler().postDelayed(() -> {
                    if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED))
                        return;
                    Intent intent = new Intent(MainActivity.this, ClientService.class);
                    bindService(intent, mConnection, BIND_AUTO_CREATE);
                    bound = true;
                }, 1000);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Otherwise it goes through the same path as the
        // drawer's exit entry, which shows a confirmation before finishing.
        if (this.drawerLayout.isDrawerOpen(GravityCompat.START))
            this.drawerLayout.closeDrawer(GravityCompat.START);
        else
            SendMessage("NAV", "از برنامه");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Wires the heater, sensor-calibration and heater-enable switch controls on the temperature
     * fragment.
     */
    private void tempListeners() {
        // Shows "0" until the first R field arrives in onReceivedCommand.
        tempFragment.setNtcString("0");
        tempFragment.setHeaterOnListener(v -> sendText(getString(R.string.heater_on_command)));
        // Setting notChecked to true makes the enable switch listener ignore its next change and
        // clear the flag, so no enable or disable command is echoed back.
        tempFragment.setHeaterOffListener(v -> {
            sendText(getString(R.string.heater_off_command));
            tempFragment.notChecked = true;
            tempFragment.enableAll(false);
        });

        // Validates the measured temperature and NTC resistance, computes calibration values with
        // Ntc, and sends them as one "ABRi…B…E" command.
        tempFragment.setSendTListener(v -> {
            double T = 0;
            int r = 0;
            // If either parse fails, the value stays 0. For example, an empty resistance leaves r
            // at 0 and routes to the r < 100 alert.
            try {
                T = Double.parseDouble(tempFragment.getCurrT());
                r = Integer.parseInt(tempFragment.getNtcResStr());
            } catch (Exception e) {
                Log.e("NTC", "onClick: ", e);
            }

            // The resistance must be 101 to 99998 and the temperature above 10 and below 90. For
            // example, r = 5000 with T = 40 passes both checks.
            if (r > 100 && r < 99999) {
                if (T > 10 && T < 90) {
                    // Rejects 24 to 26 inclusive. T = 25 shows a field error, while T = 26.5 or T
                    // = 23 goes on to the calculation.
                    if (!(T > 26) && !(T < 24)) {
                        tempFragment.editTErr("دما بین ۲۴ تا ۲۶ غیر مجاز است");
                    } else {
                        try {
                            // Uses three entries of the result: [0] and [1] feed CalculateRinf,
                            // [1] is put in the command, and [2] == 1 means the command is sent
                            // without asking. Rinf is scaled by 100000 and then truncated to an
                            // int.
                            int[] beta = Ntc.CalculateBeta(r, T);
                            int rinf = (int) (Ntc.CalculateRinf(beta[0], beta[1]) * 100000);

                            // zero-pad rinf to five digits
                            String b;
                            // For example, rinf = 345 gives "ABRi00345B" + beta[1] + "E". Values
                            // of 100000 or more are written with more than five digits.
                            if (rinf < 10)
                                b = "ABRi0000" + rinf + "B" + beta[1] + "E";
                            else if (rinf < 100)
                                b = "ABRi000" + rinf + "B" + beta[1] + "E";
                            else if (rinf < 1000)
                                b = "ABRi00" + rinf + "B" + beta[1] + "E";
                            else if (rinf < 10000)
                                b = "ABRi0" + rinf + "B" + beta[1] + "E";
                            else b = "ABRi" + rinf + "B" + beta[1] + "E";

                            // When beta[2] is not 1, a non-cancelable warning lets the user send
                            // the same command anyway or decline.
                            if (beta[2] == 1) {
                                sendText(b);
                                Log.i("TAG", b);
                            } else {
                                builder = new AlertDialog.Builder(MainActivity.this);
                                builder.setTitle("هشدار!!");
                                builder.setIcon(getResources().getDrawable(R.drawable.warning));
                                builder.setMessage("سنسور دما غیر استاندارد است آیا مایل هستید تنظیمات انجام شود؟");
                                builder.setPositiveButton("بله", (dialog, which) -> {
                                    sendText(b);
                                    Log.i("TAG", b);
                                });
                                builder.setNeutralButton("خیر تعویض میکنم", (dialog, which) -> {
                                });
                                builder.setCancelable(false);
                                builder.show();
                            }
                        } catch (Exception e) {
                            // Any exception from Ntc or from building the command ends here, shows
                            // a non-cancelable alert and sends nothing.
                            Log.e("TAG", "onClick: ", e);
                            builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setIcon(getResources().getDrawable(R.drawable.alert));
                            builder.setMessage("سنسور دما خراب است!");
                            builder.setCancelable(false);
                            builder.setNeutralButton("باشه", (dialog, which) -> {
                            });
                            builder.show();
                        }
                    }
                } else {
                    tempFragment.editTErr("دما غیر مجاز");
                }
            } else if (r < 100) {
                // Reached for r from 0 to 99, including when a field failed to parse.
                builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle("خطا!!")
                        .setMessage(" سنسور دما اتصال کوتاه است")
                        .setIcon(getResources().getDrawable(R.drawable.alert))
                        .setCancelable(true)
                        .setNegativeButton("باشه", (dialog, which) -> {
                        }).show();
            } else {
                // Reached for r = 100 and r >= 99999. It clears notChecked so the next switch
                // change is handled normally.
                tempFragment.notChecked = false;
                builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle("خطا!!")
                        .setMessage(" سنسور دما قطع است")
                        .setIcon(getResources().getDrawable(R.drawable.alert))
                        .setCancelable(true)
                        .setNegativeButton("باشه", (dialog, which) -> {
                        }).show();
            }
        });

        // The switch listener sends an enable or disable command only when notChecked is false.
        // Otherwise it consumes the flag and does nothing, which filters out changes that follow
        // the code setting the flag.
        tempFragment.setSwitchOnChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!tempFragment.notChecked) {
                    if (isChecked) {
                        sendText("ABWTSEzzzzzzzzzz");
                        tempFragment.enableAll(true);
                    } else {
                        // Disabling needs confirmation: OK sends the disable command, and Cancel
                        // resends enable and re-enables the controls.
                        builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setTitle("هشدار!!")
                                .setMessage(" با این کار شستشو فقط با آب سرد انجام میشود!")
                                .setIcon(getResources().getDrawable(R.drawable.alert))
                                .setCancelable(false)
                                .setPositiveButton("باشه", (dialog, which) -> {
                                    sendText("ABNOSEzzzzzzzzzz");
                                    tempFragment.enableAll(false);
                                })
                                .setNegativeButton("لغو", (dialog, which) -> {
                                    sendText("ABWTSEzzzzzzzzzz");
                                    tempFragment.enableAll(true);
                                })
                                .show();
                    }
                } else {
                    tempFragment.notChecked = false;
                }

            }
        });

    }

    /**
     * Wires the valve, drain, hot-valve, hydrostat-type and level-confirm controls on the water
     * fragment, keeping firstOn, secondOn and hotOn in step.
     */
    private void waterListeners() {
        // Starts with the hot controls disabled until status position 4 reports otherwise.
        waterFragment.setHotEnabled(false);
        waterFragment.setHydroString(getString(R.string.zero));
        // Opening any inlet disables the full-level confirm. Each off handler re-enables it only
        // when the other two inlets are also off.
        waterFragment.setFirstOnListener(v -> {
            sendText(getString(R.string.first_on_command));
            firstOn = true;

            waterFragment.setFullEnabled(false);

        });
        waterFragment.setFirstOffListener(v -> {
            sendText(getString(R.string.first_off_command));
            waterFragment.setHotEnabled(false);
            firstOn = false;

            if (!secondOn && !hotOn)
                waterFragment.setFullEnabled(true);

        });
        waterFragment.setSecondOnListener(v -> {
            sendText(getString(R.string.second_on_command));
            secondOn = true;

            waterFragment.setFullEnabled(false);
        });
        waterFragment.setSecondOffListener(v -> {
            sendText(getString(R.string.second_off_command));
            secondOn = false;

            if (!firstOn && !hotOn)
                waterFragment.setFullEnabled(true);

        });
        waterFragment.setHotOnListener(v -> {
            sendText(getString(R.string.hot_on_command));
            hotOn = true;

            waterFragment.setFullEnabled(false);

        });
        waterFragment.setHotOffListener(v -> {
            sendText(getString(R.string.hot_off_command));
            hotOn = false;

            if (!secondOn && !firstOn)
                waterFragment.setFullEnabled(true);

        });
        // Draining disables the empty-level confirm, and stopping the drain re-enables it.
        waterFragment.setDrainOnListener(v -> {
            sendText(getString(R.string.drain_on_command));
            waterFragment.setEmptyEnabled(false);
        });
        waterFragment.setDrainOffListener(v -> {
            sendText(getString(R.string.drain_off_command));
            waterFragment.setEmptyEnabled(true);
        });
        // isPressed limits the dialog to changes made while the user is touching the radio button,
        // so programmatic setChecked calls do not trigger it.
        waterFragment.setHotOnSwitchListener((buttonView, isChecked) -> {
            if (waterFragment.hotEnabledRadioBtn.isPressed() && isChecked) {

                builder = new AlertDialog.Builder(MainActivity.this);
                // Cancel unchecks the radio button, and the positive answer sends the command. The
                // dialog cannot be cancelled any other way.
                builder.setMessage(R.string.hot_valve_dialog_enabled)
                        .setNegativeButton(getString(R.string.dialog_negative_btn_title), (dialog, which) -> waterFragment.hotEnabledRadioBtn.setChecked(false))
                        .setPositiveButton(getString(R.string.dialog_positive_btn_title), (dialog, which) -> sendText(getString(R.string.hot_enabled_command)))
                        .setCancelable(false)
                        .show();
            }
        });
        waterFragment.setHotOffSwitchListener((buttonView, isChecked) -> {
            if (waterFragment.hotDisabledRadioBtn.isPressed() && isChecked) {
                builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage(R.string.hot_valve_dialog_disabled)
                        .setNegativeButton(getString(R.string.dialog_negative_btn_title), (dialog, which) -> waterFragment.hotDisabledRadioBtn.setChecked(false))
                        .setPositiveButton(getString(R.string.dialog_positive_btn_title), (dialog, which) -> sendText(getString(R.string.hot_disabled_command)))
                        .setCancelable(false)
                        .show();
            }
        });
        // The isEnabled check keeps a disabled checkbox from prompting. dial is raised until
        // either button is pressed.
        waterFragment.setHydTypeElectronicListener((buttonView, isChecked) -> {
            if (isChecked && waterFragment.hydTypeElectronicCB.isEnabled()) {
                builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage("آیا مطمئن هستید که هیدروستات الکترونیکی است؟");
                dial = true;

                builder.setPositiveButton("بله", (dialog, which) -> {
                    sendText("ABHYDEzzzzzzzz");
                    dial = false;
                });
                builder.setNeutralButton("لغو", (dialog, which) -> {
                    waterFragment.hydTypeElectronicCB.setChecked(false);
                    dial = false;
                });
                builder.setCancelable(false);
                builder.show();
            }
        });
        waterFragment.setHydTypePlatinListener((buttonView, isChecked) -> {
            if (isChecked && waterFragment.hydTypePlatinCB.isEnabled()) {
                builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage("آیا مطمئن هستید که هیدروستات پلاتینی است؟");
                dial = true;

                builder.setPositiveButton("بله", (dialog, which) -> {
                    sendText("ABHYDPzzzzzzzz");
                    dial = false;

                });
                builder.setNeutralButton("لغو", (dialog, which) -> {
                    waterFragment.hydTypePlatinCB.setChecked(false);
                    dial = false;
                });
                builder.setCancelable(false);
                builder.show();
            }
        });
        // Same pressed-and-checked pattern as the hot-valve buttons. Cancel unchecks the box, and
        // confirm sends the level command.
        waterFragment.setEmptyListener((buttonView, isChecked) -> {
            if (waterFragment.emptyCb.isPressed() && isChecked) {
                builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage(getString(R.string.dialog_empty_level_msg))
                        .setNegativeButton(getString(R.string.dialog_negative_btn_title), (dialog, which) -> waterFragment.emptyCb.setChecked(false))
                        .setPositiveButton(getString(R.string.dialog_positive_btn_title), (dialog, which) -> sendText(getString(R.string.empty_confirm_command)))
                        .setCancelable(false)
                        .show();
            }
        });
        waterFragment.setFullListener((buttonView, isChecked) -> {
            if (waterFragment.fullCb.isPressed() && isChecked) {
                builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage(getString(R.string.dialog_full_level_msg))
                        .setNegativeButton(getString(R.string.dialog_negative_btn_title), (dialog, which) -> waterFragment.fullCb.setChecked(false))
                        .setPositiveButton(getString(R.string.dialog_positive_btn_title), (dialog, which) -> sendText(getString(R.string.full_confirm_command)))
                        .setCancelable(false)
                        .show();
            }
        });
    }

    /**
     * Wires motor direction, stop and pulley-diameter controls.
     */
    private void motorListeners() {
        // Running in one direction disables the other direction until stop is pressed or status
        // position 1 says otherwise.
        motorFragment.setMotorLeftListener(v -> {
            motorFragment.setRightEnabled(false);
            sendText(getString(R.string.motor_left_command));
        });
        motorFragment.setMotorRightListener(v -> {
            motorFragment.setLeftEnabled(false);
            sendText(getString(R.string.motor_right_command));
        });
        motorFragment.setMotorOffListener(v -> {
            sendText(getString(R.string.motor_left_off_command));

            // The right-off command goes out 500 ms after left-off on the main looper. Both
            // direction buttons are re-enabled at once, before that second command is sent.
            new Handler().postDelayed(() -> sendText(getString(R.string.motor_right_off_command)), 500);

            motorFragment.setRightEnabled(true);
            motorFragment.setLeftEnabled(true);
        });
        motorFragment.setPolySendListener(v -> {
            int l = 0;
            // A null or non-numeric entry leaves l at 0, which falls into the error dialog.
            if (motorFragment.getPolyString() != null)
                try {
                    l = Integer.parseInt(motorFragment.getPolyString());
                } catch (Exception e) {
                    Log.e("TAG", "onClick: ", e);
                }

            builder = new AlertDialog.Builder(MainActivity.this);

            // Accepts 20 to 50. For example, "35" is confirmed and then sent as
            // "ABPL35zzzzzzzzzz", while "19" or "51" shows the error dialog.
            if (l > 19 && l < 51) {
                // A copy is needed because the lambda can only capture an effectively final
                // variable.
                int finalL = l;
                builder.setMessage("قطر پولی : " + motorFragment.getPolyString() + "\nآیا تایید میکنید؟")
                        .setNegativeButton(getString(R.string.dialog_negative_btn_title), (dialog, which) -> {
                        })
                        .setPositiveButton(getString(R.string.dialog_positive_btn_title), (dialog, which) -> sendText("ABPL" + finalL + "zzzzzzzzzz"))
                        .setCancelable(false)
                        .show();
            } else {
                builder.setMessage(getString(R.string.poly_error_dialog_message))
                        .setNeutralButton(getString(R.string.alert_dialog_ok_btn_title), (dialog, which) -> {
                        })
                        .show();
            }
        });
    }

    /**
     * Wires the three door-lock type checkboxes, each with a confirmation that raises dial while
     * open, plus the door on and off buttons.
     */
    private void doorListeners() {
        doorFragment.setDoubleRelayLockListener((buttonView, isChecked) -> {
            // Acts only when the box becomes checked while enabled. Cancel unchecks it again.
            if (isChecked && doorFragment.DoubleRelayLock.isEnabled()) {
                dial = true;
                builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage("آیا مطمئن هستید که نوع قفل درب دو رله است؟");
                builder.setPositiveButton("بله", (dialog, which) -> {
                    sendText("ABSW2Rzzzzzzzzzzz");
                    dial = false;
                });
                builder.setNeutralButton("لغو", (dialog, which) -> {
                    doorFragment.DoubleRelayLock.setChecked(false);
                    dial = false;
                });
                builder.setCancelable(false);
                builder.show();
            }
        });
        doorFragment.setRelayDoorLockListener((buttonView, isChecked) -> {
            if (isChecked && doorFragment.RelayDoorLock.isEnabled()) {
                dial = true;
                builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage("آیا مطمئن هستید که نوع قفل درب تک رله است؟");
                builder.setPositiveButton("بله", (dialog, which) -> {
                    sendText("ABSWDRzzzzzzzzzzz");
                    dial = false;
                });
                builder.setNeutralButton("لغو", (dialog, which) -> {
                    doorFragment.RelayDoorLock.setChecked(false);
                    dial = false;
                });
                builder.setCancelable(false);
                builder.show();
            }
        });
        doorFragment.setNormalDoorLockListener((buttonView, isChecked) -> {
            if (isChecked && doorFragment.NormalDoorLock.isEnabled()) {
                dial = true;
                builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage("آیا مطمئن هستید که نوع قفل درب معمولی است؟");
                builder.setPositiveButton("بله", (dialog, which) -> {
                    sendText("ABSWDFzzzzzzzzzzz");
                    dial = false;
                });
                builder.setNeutralButton("لغو", (dialog, which) -> {
                    doorFragment.NormalDoorLock.setChecked(false);
                    dial = false;
                });
                builder.setCancelable(false).show();
            }
        });
        // Door on and off send their commands with no confirmation.
        doorFragment.setDoorOnListener(v -> sendText(getString(R.string.door_on_command)));
        doorFragment.setDoorOffListener(v -> sendText(getString(R.string.door_off_command)));
    }

    /**
     * Connect sets mService and disconnect clears it. bound is also set where bindService is
     * called, and the unbind paths in wifiDialog and onStop clear it.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Wraps the binder so that sendText can post Messages to the service from now on.
            mService = new Messenger(service);
            bound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Called when the service connection is lost, not on unbindService. Later sends are
            // dropped until a new connection arrives.
            mService = null;
            bound = false;
        }
    };

    /**
     * Builds the drawer's entry list in display order, with dividers and a group header, and
     * passes it to the drawer fragment from the layout.
     */
    private void initialiseNavDrawerFragment() {
        List<NavDrawerEntry> drawerEntries = new ArrayList<>();

        drawerEntries.add(new NavDrawerWithIcon(getString(R.string.help_title), R.drawable.ic_help));
        drawerEntries.add(new NavDrawerWithIcon(getString(R.string.about_us_title), R.drawable.ic_info));
        drawerEntries.add(new NavDrawerDivider());
        drawerEntries.add(new NavDrawerWithIcon(getString(R.string.final_test_title), R.drawable.ic_test));
        drawerEntries.add(new NavDrawerDivider());
        drawerEntries.add(new NavDrawerGroupId(getString(R.string.contact_us)));
        drawerEntries.add(new NavDrawerWithIcon(getString(R.string.call_title), R.drawable.ic_call));
        drawerEntries.add(new NavDrawerWithIcon(getString(R.string.social_title), R.drawable.ic_chat));
        drawerEntries.add(new NavDrawerDivider());
        drawerEntries.add(new NavDrawerWithIcon(getString(R.string.upload_page_title), R.drawable.ic_attachment_24));
        drawerEntries.add(new NavDrawerWithIcon(getString(R.string.lock), R.drawable.ic_lock));
        drawerEntries.add(new NavDrawerDivider());
        drawerEntries.add(new NavDrawerWithIcon(getString(R.string.exit_app_title), R.drawable.ic_exit));


        // Two blank entries are added at the end of the list.
        drawerEntries.add(new NavDrawerWithoutIcon("   "));
        drawerEntries.add(new NavDrawerWithoutIcon("   "));

        // Replaces the instance created in the field initializer with the one declared in the
        // layout. init runs only if that fragment is found.
        navDrawerFragment = (NavDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);

        if (navDrawerFragment != null) {
            navDrawerFragment.init(
                    findViewById(R.id.drawer_layout), drawerEntries);
        }
    }

    private void initialiseToolbarAndNav() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Toggles the drawer open or closed from the toolbar's navigation icon.
        toolbar.setNavigationOnClickListener(v -> {
            if (navDrawerFragment.NavDrawerIsOpen())
                navDrawerFragment.closeNavDrawer();
            else
                navDrawerFragment.openNavDrawer();
        });

    }

    /**
     * Each time the screen becomes visible it binds the service again and shows the disconnected
     * icon. The icon turns on only when "CNN" arrives.
     */
    @Override
    protected void onStart() {
        super.onStart();

        try {
            ColoredSnackBar.info(Snackbar.make(drawerLayout, "در حال اتصال...", Snackbar.LENGTH_INDEFINITE)).show();
            Intent intent = new Intent(MainActivity.this, ClientService.class);
            bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            // Set before the connection completes, so onStop unbinds even if onServiceConnected
            // never ran.
            bound = true;
            serverStatus.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_wifi_off, getTheme()));

        } catch (Exception e) {
            Log.e("onStart", "", e);
        }
    }

    @Override
    public void SendAction(String key) {

    }

    /**
     * Handles drawer selections under the key "NAV". The final-test and help titles must match
     * exactly, while the other entries are matched by substring. Unmatched entries do nothing
     * here.
     */
    @Override
    public void SendMessage(String key, String msg) {

        if (key.equals("NAV")) {
            if (msg.equals(getString(R.string.final_test_title))) {
                builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage(getString(R.string.final_test_dialog))
                        .setNegativeButton(getString(R.string.dialog_negative_btn_title), (dialog, which) -> {
                        })
                        .setPositiveButton(getString(R.string.dialog_positive_btn_title), (dialog, which) -> sendText(getString(R.string.final_test_command)))
                        .setCancelable(false)
                        .show();
            } else if (msg.contains("از برنامه")) {
                drawerLayout.closeDrawer(GravityCompat.START);

                // The 300 ms delay lets the drawer close before the exit confirmation appears.
                new Handler().postDelayed(() -> {
                    builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setMessage("آیا میخواهید از برنامه خارج شوید؟")
                            .setPositiveButton(getString(R.string.dialog_positive_btn_title), (dialog, which) -> {
                                finish();
                            })
                            .setNegativeButton(getString(R.string.dialog_negative_btn_title), (dialog, which) -> {
                            })
                            .setCancelable(false)
                            .show();
                }, 300);

            } else if (msg.contains("خروج")) {
                // Logs out: it clears the session's logged-in flag, opens Login and finishes this
                // activity.
                SessionManager session = new SessionManager(this);
                session.setLoggedIn(false);
                startActivity(new Intent(this, Login.class));
                finish();
            }else if(msg.contains("آپلود")){
                drawerLayout.closeDrawer(GravityCompat.START);
                startActivity(new Intent(this,Upload.class));
            } else if (msg.equals(getString(R.string.help_title))) {
                drawerLayout.closeDrawer(GravityCompat.START);
                startActivity(new Intent(this, LearnActivity.class));
            }
        }
    }

    @Override
    public void SendTextFromFragments(String msg) {

    }

    @Override
    public FragmentManager FragmentManager() {
        return getSupportFragmentManager();
    }

    @Override
    public Boolean AlertIsVisible() {
        return null;
    }

    /**
     * Any tag other than "M", "W" or "T", including an unknown one, returns the door fragment.
     */
    @Override
    public Fragment getFragment(String tag) {
        if (tag.equals("M"))
            return motorFragment;
        else if (tag.equals("W"))
            return waterFragment;
        else if (tag.equals("T"))
            return tempFragment;
        else
            return doorFragment;
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Unbinding a service that is not bound throws, so this runs only while a binding made
            // by bindService stands, connected or not.
            if (bound) {
                // Clearing bound here keeps the delayed rebind in wifiDialog and the next onStart
                // from unbinding twice.
                unbindService(mConnection);
                bound = false;
            }
        } catch (Exception e) {
            Log.e("onStop", "", e);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the heartbeat thread. Without this call, the Timer would keep running after the
        // activity is gone.
        heartTimer.cancel();
        unregisterRxReceiver();
        super.onDestroy();
    }

    private void registerRxReceiver() {
        // The flag makes repeated calls harmless, because each registration needs exactly one
        // matching unregister.
        if (rxBroadCast != null && !rxReceiverRegistered) {
            IntentFilter filter = new IntentFilter("RX");
            // From Android 13 a dynamically registered receiver must declare whether it is
            // exported. NOT_EXPORTED limits it to broadcasts from this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(rxBroadCast, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(rxBroadCast, filter);
            }
            rxReceiverRegistered = true;
        }
    }

    private void unregisterRxReceiver() {
        if (rxReceiverRegistered && rxBroadCast != null) {
            try {
                unregisterReceiver(rxBroadCast);
            } catch (Exception e) {
                Log.e("MainActivity", "unregisterRxReceiver: ", e);
            } finally {
                // Cleared even if unregistering throws, so a later register call can proceed.
                rxReceiverRegistered = false;
            }
        }
    }

    /**
     * Runs on the main thread, so it can update views directly. It reflects connection state in
     * the icon and forwards every message to onReceivedCommand.
     */
    class RxBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("RX")) {
                String msg = intent.getStringExtra("msg");

                Log.i("TAG", "onReceive: " + msg);

                // "NNN" and "CNN" act only on a change of state, so repeated reports do not flash
                // the icon or show the snackbar again.
                if (msg.equals("NNN") && connected) {
                    connected = false;
                    serverStatus.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_wifi_off, getTheme()));
                }
                if (msg.equals("CNN") && !connected) {
                    serverStatus.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_wifi_on, getTheme()));
                    ColoredSnackBar.success(Snackbar.make(drawerLayout, "---متصل شد---", Snackbar.LENGTH_SHORT)).show();
                    connected = true;
                }

                // Connection markers are also passed on; they lack "*#", so onReceivedCommand
                // ignores them.
                onReceivedCommand(msg);
            }
        }
    }

    /**
     * Returns 3 if Wi-Fi is disabled, 1 if there is no IP address or no WifiManager, 2 if the
     * address is outside 192.168.4.x, and 0 otherwise.
     */
    private int checkWifi() {

        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);

        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // getIpAddress gives an int; 0 means no address has been assigned.
            int ip = wifiInfo.getIpAddress();

            if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED)
                return 3;
            else if (ip == 0)
                return 1;
            else if (!Formatter.formatIpAddress(ip).contains("192.168.4."))
                return 2;

            return 0;
        }
        return 1;
    }

    /**
     * Parses a reply that contains "*#". It reads numeric fields by the letter before them, and
     * then a status block that starts at the last 'M' and ends before the first '@'.
     */
    private void onReceivedCommand(String input) {
        // fields are parsed from the whole message; the trimmed frame only gates processing
        String inbox = input;
        if (input.contains("*#")) {
            try {
                // If "@$" is missing, or comes before the last "*#", substring throws and input
                // keeps the whole message.
                input = input.substring(input.lastIndexOf("*#"), input.indexOf("@$"));
            } catch (Exception e) {
                Log.e("TAG", "onReceivedCommand: ", e);
            }

            if (input.length() != 0) {

                String sub = "";
                // The current motor button states are captured first, so the status checks below
                // call the setters only when something would change.
                Boolean motorL = motorFragment.getLeftEnabled();
                Boolean motorR = motorFragment.getRightEnabled();

                if (inbox.contains("F")) {

                    try {
                        // Reads the five characters after the first 'F'. For example, "F00123"
                        // shows "123". Fewer than five characters or non-digits throw, and the
                        // field is skipped.
                        int fr = Integer.parseInt((inbox.substring(inbox.indexOf('F') + 1, inbox.indexOf('F') + 6)));
                        waterFragment.setHydroString(String.valueOf(fr));
                    } catch (Exception ignored) {
                    }
                }
                if (inbox.contains("R")) {
                    try {
                        // Reads the five characters after the first 'R'. A value of 0 shows "--"
                        // instead when the message also contains "TP,".
                        int tr = Integer.parseInt((inbox.substring(inbox.indexOf('R') + 1, inbox.indexOf('R') + 6)));
                        tempFragment.setNtcString("" + tr);

                        if (tr == 0 && inbox.contains("TP,"))
                            tempFragment.setNtcString("--");
                    } catch (Exception ignored) {
                    }
                }
                if (inbox.contains("TP")) {
                    try {
                        // Reads the two characters after the first "TP". For example, "TP45" shows
                        // 45 and enables the controls, while "TP00" disables them.
                        int tr = Integer.parseInt((inbox.substring(inbox.indexOf("TP") + 2, inbox.indexOf("TP") + 4)));
                        tempFragment.setNtcTempStr("" + tr);

                        boolean tenEnabled = tr < 99999 && tr > 0;
                        tempFragment.editTen(tenEnabled);

                    } catch (Exception ignored) {
                    }

                }
                if (inbox.contains("T2P")) {

                    try {
                        // Reads the two characters after "T2P" for the second temperature display.
                        int tr = Integer.parseInt((inbox.substring(inbox.indexOf("T2P") + 3, inbox.indexOf("T2P") + 5)));
                        tempFragment.setNtc2TempStr("" + tr);

                    } catch (Exception ignored) {
                    }
                }
                // status block: 'M' followed by one state character per position, up to '@'
                if (inbox.contains("M")) {
                    try {
                        // If '@' is missing or comes before the last 'M', substring throws, sub
                        // stays empty and the whole status block is skipped.
                        sub = inbox.substring(inbox.lastIndexOf('M'), inbox.indexOf('@'));
                    } catch (Exception ignored) {
                    }
                }
                if (sub.startsWith("M")) {
                    // positions missing from a short block read as '\0' and match no state
                    char[] arr = Arrays.copyOf(sub.toCharArray(), Math.max(sub.length(), 10));

                    // Position 1 sets the motor buttons: '0' enables both, '1' allows only right
                    // and '2' allows only left.
                    if (arr[1] == '0' && (!motorL || !motorR)) {
                        motorFragment.setRightEnabled(true);
                        motorFragment.setLeftEnabled(true);
                    }
                    if (arr[1] == '1' && (motorL || !motorR)) {
                        motorFragment.setRightEnabled(true);
                        motorFragment.setLeftEnabled(false);
                    }
                    if (arr[1] == '2' && (!motorL || motorR)) {
                        motorFragment.setRightEnabled(false);
                        motorFragment.setLeftEnabled(true);
                    }
                    // Position 2 sets whether the empty-level control is enabled ('3' and 'x'
                    // enable, '4' and 'y' disable) and which hydrostat type is shown ('3' and '4'
                    // pass true, 'x' and 'y' pass false). The hydrostat type is not updated while
                    // dial is raised.
                    if (arr[2] == '3') {
                        if (!waterFragment.getEmptyEnabled())
                            waterFragment.setEmptyEnabled(true);
                        if (!dial)
                            waterFragment.CurrentHyd(true);
                    }
                    if (arr[2] == '4') {
                        if (waterFragment.getEmptyEnabled())
                            waterFragment.setEmptyEnabled(false);
                        if (!dial)
                            waterFragment.CurrentHyd(true);
                    }
                    if (arr[2] == 'x') {
                        if (!waterFragment.getEmptyEnabled())
                            waterFragment.setEmptyEnabled(true);
                        if (!dial)
                            waterFragment.CurrentHyd(false);
                    }
                    if (arr[2] == 'y') {
                        if (waterFragment.getEmptyEnabled())
                            waterFragment.setEmptyEnabled(false);
                        if (!dial)
                            waterFragment.CurrentHyd(false);
                    }
                    // Position 3 selects the door-lock display. For 'w' and 'v', the one or two
                    // relay case is read from "DOR" or "DLR" markers elsewhere in the message.
                    // dial again blocks the update.
                    if ((arr[3] == '5' || arr[3] == '6') && !dial)
                        doorFragment.CurrentDoor(true, false);
                    if (arr[3] == 'w' || arr[3] == 'v') {
                        if ((inbox.contains("DOR2") || inbox.contains("DLR2")) && !dial)
                            doorFragment.CurrentDoor(false, true);
                        if ((inbox.contains("DOR1") || inbox.contains("DLR1")) && !dial)
                            doorFragment.CurrentDoor(false, false);
                    }
                    // Position 4 sets the hot-water enable and the temperature controls.
                    // notChecked is raised first so the switch listener ignores the resulting
                    // change.
                    if (arr[4] == '7') {
                        waterFragment.setHotEnabled(true);
                        tempFragment.notChecked = true;
                        tempFragment.enableAll(true);
                    }
                    if (arr[4] == '8') {
                        waterFragment.setHotEnabled(false);
                        tempFragment.notChecked = true;
                        tempFragment.enableAll(true);
                    }
                    if (arr[4] == 's') {
                        waterFragment.setHotEnabled(true);
                        tempFragment.notChecked = true;
                        tempFragment.enableAll(false);
                    }
                    if (arr[4] == 't') {
                        waterFragment.setHotEnabled(false);
                        tempFragment.notChecked = true;
                        tempFragment.enableAll(false);
                    }
                    // Positions 5 to 7 overwrite the valve flags with the board's own view, and
                    // those flags then decide the full-level control below.
                    if (arr[5] == 'a')
                        firstOn = false;
                    if (arr[5] == 'b')
                        firstOn = true;
                    if (arr[6] == 'c')
                        secondOn = false;
                    if (arr[6] == 'd')
                        secondOn = true;
                    if (arr[7] == 'e')
                        hotOn = false;
                    if (arr[7] == 'f')
                        hotOn = true;
                    // Positions 8 and 9 drive the motor and door feedback indicators.
                    if (arr[8] == 'g')
                        motorFragment.setFeedback(false);
                    if (arr[8] == 'h')
                        motorFragment.setFeedback(true);
                    if (arr[9] == 'i')
                        doorFragment.setFeedback(false);
                    if (arr[9] == 'j')
                        doorFragment.setFeedback(true);

                    // two ASCII digits for the pulley diameter
                    try {
                        // For example, '3' and '5' give 35. A block shorter than 12 characters
                        // throws on index 10 or 11, which is caught, so the diameter is left
                        // unchanged.
                        int p = (arr[10] - 48) * 10 + (arr[11] - 48);
                        motorFragment.setPolyString("" + p);
                    } catch (Exception ignored) {
                    }

                    // Recomputed after every status block, so the full-level control follows the
                    // flags just read.
                    waterFragment.setFullEnabled(!firstOn && !secondOn && !hotOn);
                }
            }
        }
    }


    /**
     * Posts msg as the obj of a what-0 Message to the service. While the service is not connected,
     * mService is null, and the exception is caught and printed so the command is dropped without
     * notice.
     */
    public void sendText(String msg) {

        try {
            mService.send(Message.obtain(null, 0, 0, 0, msg));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
