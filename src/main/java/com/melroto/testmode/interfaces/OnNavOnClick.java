/*
 * Callback for drawer item clicks and switch toggles, each identified by its label string.
 */
package com.melroto.testmode.interfaces;

public interface OnNavOnClick {
    void onItemClicked(String label);

    void onSwitchChanged(boolean isChecked, String label);
}
