/*
 * Motor test screen with right, left and off buttons, a feedback radio button, and a text field
 * whose entry is sent by a confirm button while a label shows a saved value. Setters store
 * listeners and states in fields, and onCreateView applies them to the newly inflated views. The
 * enable and feedback setters also update the views at once if they exist. Callers read the typed
 * text with getPolyString and show a stored value with setPolyString.
 */
package com.melroto.testmode.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.fragment.app.Fragment;

import com.melroto.testmode.R;

public class MotorFragment extends Fragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_motor, container, false);
        feedbackR = root.findViewById(R.id.feed_back);
        right = root.findViewById(R.id.motor_right_btn);
        left = root.findViewById(R.id.motor_left_btn);
        Button off = root.findViewById(R.id.motor_off_btn);
        Button polySendBtn = root.findViewById(R.id.poly_confirm_btn);
        polyEt= root.findViewById(R.id.poly_et_in);
        polyTv = root.findViewById(R.id.poly_saved_tv);


        // Click listeners are attached only here, so their setters must run before the view is
        // created to take effect.
        if(polySendListener!=null){
            polySendBtn.setOnClickListener(polySendListener);
        }

        if(motorLeftListener!=null){
            left.setOnClickListener(motorLeftListener);
        }
        if(motorRightListener!=null){
            right.setOnClickListener(motorRightListener);
        }

        if(motorOffListener!=null){
            off.setOnClickListener(motorOffListener);
        }

        if(feedback!=null){
            feedbackR.setChecked(feedback);
        }

        // Null leaves the button at its layout default; for example, calling
        // setRightEnabled(false) before creation makes the new right button disabled.
        if(rightEnabled!=null){
            if(rightEnabled)
                right.setEnabled(true);
            else right.setEnabled(false);
        }
        if(leftEnabled!=null){
            if(leftEnabled)
                left.setEnabled(true);
            else left.setEnabled(false);
        }





        return root;
    }

    public void setMotorRightListener(View.OnClickListener motorRightListener) {
        this.motorRightListener = motorRightListener;
    }

    public void setMotorLeftListener(View.OnClickListener motorLeftListener) {
        this.motorLeftListener = motorLeftListener;
    }

    public void setMotorOffListener(View.OnClickListener motorOffListener) {
        this.motorOffListener = motorOffListener;
    }

    public void setRightEnabled(Boolean rightEnabled) {
        this.rightEnabled = rightEnabled;
        if(right!=null){
            if(rightEnabled)
                right.setEnabled(true);
            else right.setEnabled(false);
        }

    }

    public void setLeftEnabled(Boolean leftEnabled) {
        this.leftEnabled = leftEnabled;
        if(left!=null){
            if(leftEnabled)
                left.setEnabled(true);
            else left.setEnabled(false);
        }
    }

    public void setPolySendListener(View.OnClickListener polySendListener) {
        this.polySendListener = polySendListener;
    }
    /**
     * Returns null both before the view exists and when the field is empty, so callers get either
     * non-empty text or null.
     */
    public String getPolyString(){
        if(polyEt!=null) {
            if(polyEt.getText().toString().length()!=0)
                return polyEt.getText().toString();
            else return null;
        }
        else return null;
    }
    public void setFeedback(Boolean feedback) {
        this.feedback = feedback;
        if(feedbackR!=null)
            feedbackR.setChecked(feedback);
    }
    /**
     * An unset state reads as true.
     */
    public Boolean getRightEnabled(){
        if (rightEnabled != null) {
            return rightEnabled;
        }else {
            return true;
        }
    }
    public Boolean getLeftEnabled(){
        if (leftEnabled != null) {
            return leftEnabled;
        }else {
            return true;
        }
    }
    /**
     * Writes to the saved-value label, not to the input field, and only once onCreateView has
     * found the views.
     */
    public void setPolyString(String l){
        if(polyEt!=null) {
            polyTv.setText(l);
        }
    }

    /**
     * Nullable so that an unset state can be told apart from false; see getLeftEnabled.
     */
    private Boolean leftEnabled;
    private Boolean rightEnabled;
    private AppCompatEditText polyEt;
    private TextView polyTv;
    private AppCompatButton left;
    private AppCompatButton right;
    private AppCompatRadioButton feedbackR;
    /**
     * Null until setFeedback is called; until then onCreateView leaves the radio button as
     * inflated.
     */
    private Boolean feedback;
    private View.OnClickListener motorRightListener;
    private View.OnClickListener motorLeftListener;
    private View.OnClickListener motorOffListener;
    private View.OnClickListener polySendListener;
}
