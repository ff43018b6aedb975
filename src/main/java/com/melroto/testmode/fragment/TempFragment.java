/*
 * Temperature test screen: it shows a resistance text and two temperature readings, heater on and
 * off buttons, an input with a send button for the current temperature, and a switch that shows or
 * hides a Group of controls. The owner passes listeners and values through setters that may run
 * before or after the view exists. Most setters store the value and apply it at once only when the
 * view is present, and onCreateView applies what was stored. The heater listeners are only stored,
 * so they must be set before onCreateView. setNtcTempStr and setNtc2TempStr keep nothing, so a
 * value sent before the view exists is lost.
 */
package com.melroto.testmode.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;

import com.melroto.testmode.R;

public class TempFragment extends Fragment {
    private SwitchCompat temp_switch;
    private Group group;
    private View.OnClickListener heaterOnListener;
    private View.OnClickListener heaterOffListener;
    private View.OnClickListener sendTListener;

    private AppCompatEditText editT;
    private AppCompatButton sendT;

    /**
     * Default text for the resistance field, shown until setNtcString replaces it; keeping it in a
     * field lets a value set before the view exists appear once it is created.
     */
    private String ntcString = "6800";

    private TextView ntcRes;
    private TextView ntcTemp;
    private TextView ntcTemp2;
    private CompoundButton.OnCheckedChangeListener switchOnChangedListener;
    // last requested state, applied again once the view exists
    private Boolean enableAllPendingState;
    public boolean notChecked = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_temp, container, false);
        temp_switch = root.findViewById(R.id.temp_switch_compat);
        sendT = root.findViewById(R.id.send_t);
        editT = root.findViewById(R.id.current_t_in);
        // Input and send button start enabled; editTen toggles both together later.
        editT.setEnabled(true);
        sendT.setEnabled(true);
        ntcTemp = root.findViewById(R.id.ntc_temp);
        ntcTemp2 = root.findViewById(R.id.cal_ntc);
        Button heater_on_btn = root.findViewById(R.id.heater_on_btn);
        Button heater_off_btn = root.findViewById(R.id.heater_off_btn);
        ntcRes = root.findViewById(R.id.ntc_res_tv);
        group = root.findViewById(R.id.group);
        // Attaches the listeners stored before creation; a listener that was never set is passed
        // as null, leaving that button without a handler.
        try {
            heater_on_btn.setOnClickListener(heaterOnListener);
            heater_off_btn.setOnClickListener(heaterOffListener);
            sendT.setOnClickListener(sendTListener);
            if (ntcString != null) {
                ntcRes.setText(ntcString);
            }

            temp_switch.setOnCheckedChangeListener(switchOnChangedListener);
        } catch (Exception e) {

        }

        // An unchecked switch hides the Group's views at creation.
        if (!temp_switch.isChecked()) {
            group.setVisibility(View.GONE);
            group.setActivated(false);
            group.setEnabled(false);
        }
        // Replays the last enableAll call now that the switch and group exist; because the switch
        // listener is already attached, a state that differs from the switch fires that listener
        // through setChecked.
        if (enableAllPendingState != null) {
            enableAll(enableAllPendingState);
        }
        return root;
    }

    public void setHeaterOnListener(View.OnClickListener heaterOnListener) {
        this.heaterOnListener = heaterOnListener;
    }

    public void setHeaterOffListener(View.OnClickListener heaterOffListener) {
        this.heaterOffListener = heaterOffListener;
    }

    /**
     * Stored as well as shown, so onCreateView can restore it if the view is created later.
     */
    public void setNtcString(String ntcString) {
        this.ntcString = ntcString;
        if (ntcRes != null) {
            ntcRes.setText(ntcString);
        }

    }

    /**
     * Not stored: a reading sent before onCreateView is dropped.
     */
    public void setNtcTempStr(String ntcTempStr) {
        if (ntcTemp != null)
            ntcTemp.setText(ntcTempStr);
    }

    public void setNtc2TempStr(String ntcTempStr) {
        if (ntcTemp2 != null)
            ntcTemp2.setText(ntcTempStr);
    }

    public void setSendTListener(View.OnClickListener sendTListener) {
        this.sendTListener = sendTListener;
        if (sendT != null)
            sendT.setOnClickListener(sendTListener);
    }

    /**
     * Returns the raw text without parsing, or "" when the view does not exist yet.
     */
    public String getCurrT() {
        if (editT != null && editT.getText() != null) {
            return editT.getText().toString();
        }
        return "";
    }

    public String getNtcResStr() {
        if (ntcRes != null && ntcRes.getText() != null) {
            return ntcRes.getText().toString();
        }
        return "";
    }

    public void editTen(boolean state) {
        if (editT != null && sendT != null) {
            editT.setEnabled(state);
            sendT.setEnabled(state);
        }
    }

    /**
     * Passing null clears any error shown on the input.
     */
    public void editTErr(String txt) {
        if (editT != null)
            editT.setError(txt);
    }

    public void setSwitchOnChangedListener(CompoundButton.OnCheckedChangeListener switchOnChangedListener) {
        this.switchOnChangedListener = switchOnChangedListener;
        if (temp_switch != null) {
            temp_switch.setOnCheckedChangeListener(switchOnChangedListener);
        }

    }

    /**
     * The state is saved before the null check, so a call made before the view exists still
     * applies in onCreateView. setChecked runs only when the switch differs, so the switch
     * listener fires only on a real change; then the group is shown for true and set to GONE for
     * false.
     */
    public void enableAll(boolean state) {
        enableAllPendingState = state;
        if (temp_switch == null || group == null) {

            return;
        }

        if (temp_switch.isChecked() != state) {
            temp_switch.setChecked(state);
        }
        group.setEnabled(state);
        group.setActivated(state);
        if (state) {
            group.setVisibility(View.VISIBLE);
        } else {
            group.setVisibility(View.GONE);
        }
    }

}
