/*
 * Door lock test screen: three check boxes show which lock type is fitted, two buttons send door
 * on and door off actions, and a radio button shows feedback. Listeners and the feedback value may
 * be handed in before the view exists; they are stored in fields and applied in onCreateView. The
 * check-change setters and setFeedback also apply their value at once if the view is already
 * built. CurrentDoor sets the box state from outside and does nothing until onCreateView has found
 * the boxes.
 */
package com.melroto.testmode.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.fragment.app.Fragment;

import com.melroto.testmode.R;

public class DoorFragment extends Fragment {


    public  AppCompatCheckBox DoubleRelayLock;

    public  AppCompatCheckBox NormalDoorLock;

    public  AppCompatCheckBox RelayDoorLock;

    private View.OnClickListener doorOnListener;
    private View.OnClickListener doorOffListener;
    /**
     * Null means no feedback value has been given yet, so the radio button keeps the state the
     * layout defines.
     */
    private Boolean feedback;

    private AppCompatRadioButton feedbackRadioButton;
    /**
     * Exactly one of the three boxes ends up checked, and it is disabled so it can't be unchecked
     * directly. The other two end up enabled and unchecked. type selects the normal lock.
     * Otherwise doubleRelay selects the double relay over the single relay.
     */
    public void CurrentDoor(boolean type,boolean doubleRelay){
        // All three boxes are found together in onCreateView, so checking one for null covers the
        // other two.
        if(NormalDoorLock!=null){
            // setChecked fires the check-change listener already attached to a box when its state
            // changes, so the stored lock listeners also see state set by this method.
            NormalDoorLock.setEnabled(!type);
            NormalDoorLock.setChecked(type);
            if(!type){
                // Example: type false and doubleRelay false leave RelayDoorLock checked and
                // disabled, and DoubleRelayLock unchecked and enabled.
                if(!doubleRelay){
                    RelayDoorLock.setEnabled(type);
                    RelayDoorLock.setChecked(!type);
                    DoubleRelayLock.setEnabled(!type);
                    DoubleRelayLock.setChecked(type);
                }else {
                    DoubleRelayLock.setEnabled(type);
                    DoubleRelayLock.setChecked(!type);
                    RelayDoorLock.setEnabled(!type);
                    RelayDoorLock.setChecked(type);
                }
            }else {
                // With the normal lock selected, both relay boxes are enabled and cleared.
                RelayDoorLock.setEnabled(type);
                RelayDoorLock.setChecked(false);
                DoubleRelayLock.setEnabled(type);
                DoubleRelayLock.setChecked(false);
            }
        }

    }
    /**
     * Kept so that onCreateView can attach it to a box created later.
     */
    private CompoundButton.OnCheckedChangeListener NormalDoorLockListener;


    /**
     * Attaches the listener at once if the view exists; otherwise onCreateView attaches it from
     * the field.
     */
    public void setNormalDoorLockListener(CompoundButton.OnCheckedChangeListener normalDoorLockListener) {
        this.NormalDoorLockListener = normalDoorLockListener;
        if(NormalDoorLock!=null){
            NormalDoorLock.setOnCheckedChangeListener(normalDoorLockListener);
        }
    }
    private CompoundButton.OnCheckedChangeListener RelayDoorLockListener;


    public void setRelayDoorLockListener(CompoundButton.OnCheckedChangeListener relayDoorLockListener) {
        this.RelayDoorLockListener= relayDoorLockListener;
        if(RelayDoorLock!=null){
            RelayDoorLock.setOnCheckedChangeListener(relayDoorLockListener);
        }
    }
    private CompoundButton.OnCheckedChangeListener DoubleRelayLockListener;


    public void setDoubleRelayLockListener(CompoundButton.OnCheckedChangeListener doubleRelayLockListener) {
        this.DoubleRelayLockListener = doubleRelayLockListener;
        if(DoubleRelayLock!=null){
            DoubleRelayLock.setOnCheckedChangeListener(doubleRelayLockListener);
        }
    }






    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_door, container, false);


        AppCompatButton doorOff = root.findViewById(R.id.door_off_btn);
        AppCompatButton doorOn = root.findViewById(R.id.door_on_btn);


        NormalDoorLock =  root.findViewById(R.id.door_lock_norm_cb);
        RelayDoorLock =  root.findViewById(R.id.door_lock_rly_cb);
        DoubleRelayLock =  root.findViewById(R.id.door_lock_rly_cb2);
        // All three boxes start disabled until CurrentDoor sets the state.
        RelayDoorLock.setEnabled(false);
        NormalDoorLock.setEnabled(false);
        DoubleRelayLock.setEnabled(false);
        feedbackRadioButton = root.findViewById(R.id.door_feed_back);
        // Reattaches the listeners stored by the setters, so listeners set before the view
        // existed, or before the view was recreated, take effect.
        if(DoubleRelayLockListener!=null){
            DoubleRelayLock.setOnCheckedChangeListener(DoubleRelayLockListener);
        }
        if(NormalDoorLockListener!=null){
        NormalDoorLock.setOnCheckedChangeListener(NormalDoorLockListener);
        }
        if(RelayDoorLockListener!=null){
            RelayDoorLock.setOnCheckedChangeListener(RelayDoorLockListener);
                }

        // The door buttons are wired only here, so setDoorOnListener and setDoorOffListener must
        // be called before the view is created to take effect.
        if(doorOnListener!=null){
            doorOn.setOnClickListener(doorOnListener);
        }

        if(doorOffListener!=null){
            doorOff.setOnClickListener(doorOffListener);
        }
        if(feedback!=null){
            feedbackRadioButton.setChecked(feedback);
        }
        return root;
    }

    public void setDoorOnListener(View.OnClickListener doorOnListener) {
        this.doorOnListener = doorOnListener;
    }

    public void setDoorOffListener(View.OnClickListener doorOffListener) {
        this.doorOffListener = doorOffListener;
    }

    /**
     * The value is kept so that a later onCreateView restores it on the new radio button.
     */
    public void setFeedback(Boolean feedback) {
        this.feedback = feedback;
        if(feedbackRadioButton!=null)
            feedbackRadioButton.setChecked(feedback);
    }
}
