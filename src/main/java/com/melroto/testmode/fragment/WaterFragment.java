/*
 * Water test screen: on and off buttons for two cold valves, the hot valve and the drain, radio
 * buttons to enable or disable hot, full and empty level check boxes, a hydro frequency text, and
 * two check boxes for the hydro type. The owner supplies listeners and states through setters. The
 * click and radio listener setters only store, so they must be called before onCreateView; the
 * hydro text, enable states and hydro type listeners are also applied at once when the view
 * exists. onCreateView attaches everything stored. The public widget fields let the owner reach
 * widgets directly but are null until onCreateView.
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
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.fragment.app.Fragment;

import com.melroto.testmode.R;

public class WaterFragment extends Fragment {

    /**
     * Shows hydroString.
     */
    private TextView hydro;

    /**
     * Public widget fields stay null until onCreateView assigns them.
     */
    public AppCompatCheckBox fullCb;
    public AppCompatCheckBox emptyCb;
    public AppCompatCheckBox hydTypePlatinCB;
    public AppCompatCheckBox hydTypeElectronicCB;
    public AppCompatRadioButton hotEnabledRadioBtn;
    public AppCompatRadioButton hotDisabledRadioBtn;
    /**
     * Kept so a value set before the view exists is shown when it is created.
     */
    private String hydroString;

    private View.OnClickListener hotOnListener;
    private View.OnClickListener hotOffListener;
    private View.OnClickListener firstOnListener;
    private View.OnClickListener firstOffListener;

    private View.OnClickListener secondOnListener;
    /**
     * Kept as fields, unlike the other buttons, so setHotEnabled can toggle them after creation.
     */
    private AppCompatButton hotOff;
    private AppCompatButton hotOn;
    private View.OnClickListener secondOffListener;
    private View.OnClickListener drainOnListener;
    private View.OnClickListener drainOffListener;

    private CompoundButton.OnCheckedChangeListener hotOnSwitchListener;
    private CompoundButton.OnCheckedChangeListener hotOffSwitchListener;

    private CompoundButton.OnCheckedChangeListener fullListener;
    private CompoundButton.OnCheckedChangeListener emptyListener;
    private CompoundButton.OnCheckedChangeListener hydTypeElectronicCBListener;

    private CompoundButton.OnCheckedChangeListener hydTypePlatinCBListener;


    /**
     * Null means never set, which leaves the widget's layout default untouched; true or false is
     * applied in onCreateView and in the setters.
     */
    private Boolean fullEnabled;
    public Boolean hotEnabled;
    private Boolean emptyEnabled;

    /**
     * Attaches at once when the box exists; otherwise onCreateView attaches the stored listener.
     */
    public void setHydTypePlatinListener(CompoundButton.OnCheckedChangeListener listener) {
        this.hydTypePlatinCBListener = listener;
        if (hydTypePlatinCB != null) {
            hydTypePlatinCB.setOnCheckedChangeListener(listener);
        }
    }

    public void setHydTypeElectronicListener(CompoundButton.OnCheckedChangeListener listener) {
        this.hydTypeElectronicCBListener = listener;
        if (hydTypeElectronicCB != null) {
            hydTypeElectronicCB.setOnCheckedChangeListener(listener);
        }
    }

    /**
     * Checks the current type and disables its box, leaving the other box enabled so the user can
     * switch. For isPlatin true: platinum is checked and disabled, electronic unchecked and
     * enabled. A check change fires the attached listeners. It does nothing before the view exists
     * and the value is not remembered.
     */
    public void CurrentHyd(boolean isPlatin){
        if (hydTypePlatinCB!=null){
            hydTypePlatinCB.setEnabled(!isPlatin);
            hydTypeElectronicCB.setEnabled(isPlatin);
            hydTypePlatinCB.setChecked(isPlatin);
            hydTypeElectronicCB.setChecked(!isPlatin);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_water, container, false);
        hydro = root.findViewById(R.id.hydro_freq_tv);
        hydTypeElectronicCB = root.findViewById(R.id.hyd_el_cb);
        hydTypePlatinCB = root.findViewById(R.id.hyd_pl_cb);

        Button first_cold_on_btn = root.findViewById(R.id.cold1_on_btn);
        Button first_cold_off_btn = root.findViewById(R.id.cold1_off_btn);
        Button second_cold_on_btn = root.findViewById(R.id.cold2_on_btn);
        Button second_cold_off_btn = root.findViewById(R.id.cold2_off_btn);
        hotOn = root.findViewById(R.id.hot_on_btn);
        hotOff = root.findViewById(R.id.hot_off_btn);
        Button drain_on_btn = root.findViewById(R.id.drain_on_btn);
        Button drain_off_btn = root.findViewById(R.id.drain_off_btn);
        hotEnabledRadioBtn = root.findViewById(R.id.hot_on_radio_btn);
        hotDisabledRadioBtn = root.findViewById(R.id.hot_off_radio_btn);
        emptyCb = root.findViewById(R.id.empty_level_rb);
        fullCb = root.findViewById(R.id.full_level_rb);

        // Both type boxes start disabled until CurrentHyd reports the current type.
        hydTypeElectronicCB.setEnabled(false);
        hydTypePlatinCB.setEnabled(false);


        // Attaches listeners stored before creation; a listener never set is passed as null, so
        // that widget gets no handler.
        try {
            first_cold_on_btn.setOnClickListener(firstOnListener);
            first_cold_off_btn.setOnClickListener(firstOffListener);
            second_cold_on_btn.setOnClickListener(secondOnListener);
            second_cold_off_btn.setOnClickListener(secondOffListener);
            hotOn.setOnClickListener(hotOnListener);
            hotOff.setOnClickListener(hotOffListener);
            drain_on_btn.setOnClickListener(drainOnListener);
            drain_off_btn.setOnClickListener(drainOffListener);
            hotEnabledRadioBtn.setOnCheckedChangeListener(hotOnSwitchListener);
            hotDisabledRadioBtn.setOnCheckedChangeListener(hotOffSwitchListener);
            fullCb.setOnCheckedChangeListener(fullListener);
            emptyCb.setOnCheckedChangeListener(emptyListener);
            // Both hot buttons are enabled or disabled together; null keeps the layout default.
            if (hotEnabled != null) {
                if (hotEnabled) {
                    hotOn.setEnabled(true);
                    hotOff.setEnabled(true);
                } else {
                    hotOn.setEnabled(false);
                    hotOff.setEnabled(false);
                }
            }
            if (fullEnabled != null) {
                fullCb.setEnabled(fullEnabled);
            }
            if (emptyEnabled != null) {
                emptyCb.setEnabled(emptyEnabled);
            }
            if (hydroString != null) {
                hydro.setText(hydroString);
            }
        } catch (Exception ex) {

        }
        // The type listeners are attached only when set, after the other wiring.
        if (hydTypeElectronicCBListener != null) {
            hydTypeElectronicCB.setOnCheckedChangeListener(hydTypeElectronicCBListener);
        }
        if (hydTypePlatinCBListener != null) {
            hydTypePlatinCB.setOnCheckedChangeListener(hydTypePlatinCBListener);
        }
        return root;
    }

    public void setHydroString(String hydroString) {
        this.hydroString = hydroString;
        if (hydro != null)
            hydro.setText(hydroString);
    }

    /**
     * hotDisabledRadioBtn being non-null means the view exists; the value is stored either way so
     * onCreateView can apply it later.
     */
    public void setHotEnabled(Boolean hotEnabled) {
        this.hotEnabled = hotEnabled;
        if (hotDisabledRadioBtn != null) {

            if (hotEnabled) {
                hotOn.setEnabled(true);
                hotOff.setEnabled(true);
            } else {
                hotOn.setEnabled(false);
                hotOff.setEnabled(false);
            }
        }
    }


    /**
     * This and the other click-listener setters only store; a call after the view exists leaves
     * the buttons with their earlier listener until the view is created again.
     */
    public void setFirstOnListener(View.OnClickListener listener) {
        this.firstOnListener = listener;
    }

    public void setSecondOnListener(View.OnClickListener listener) {
        this.secondOnListener = listener;
    }

    public void setHotOnListener(View.OnClickListener listener) {
        this.hotOnListener = listener;
    }


    public void setFirstOffListener(View.OnClickListener listener) {
        this.firstOffListener = listener;
    }

    public void setSecondOffListener(View.OnClickListener listener) {
        this.secondOffListener = listener;
    }

    public void setHotOffListener(View.OnClickListener listener) {
        this.hotOffListener = listener;
    }

    public void setDrainOnListener(View.OnClickListener listener) {
        this.drainOnListener = listener;
    }

    public void setDrainOffListener(View.OnClickListener listener) {
        this.drainOffListener = listener;
    }

    /**
     * Stored only; the radio button gets it in onCreateView.
     */
    public void setHotOnSwitchListener(CompoundButton.OnCheckedChangeListener hotSwitchListener) {
        this.hotOnSwitchListener = hotSwitchListener;
    }

    public void setHotOffSwitchListener(CompoundButton.OnCheckedChangeListener hotSwitchListener) {
        this.hotOffSwitchListener = hotSwitchListener;
    }


    public void setEmptyListener(CompoundButton.OnCheckedChangeListener listener) {
        this.emptyListener = listener;
    }

    public void setFullListener(CompoundButton.OnCheckedChangeListener listener) {
        this.fullListener = listener;
    }

    /**
     * Stored for onCreateView and applied at once when the check box exists.
     */
    public void setFullEnabled(Boolean fullEnabled) {
        this.fullEnabled = fullEnabled;
        if (fullCb != null) {
            this.fullCb.setEnabled(fullEnabled);
        }
    }

    public void setEmptyEnabled(Boolean emptyEnabled) {
        this.emptyEnabled = emptyEnabled;
        if (emptyCb != null) {
            this.emptyCb.setEnabled(emptyEnabled);
        }
    }

    /**
     * Returns false when the value was never set, so a caller cannot tell unset from disabled.
     */
    public Boolean getEmptyEnabled() {
        if (emptyEnabled != null)
            return emptyEnabled;
        return false;
    }


}
