package com.melroto.testmode.ui_components;

/**
 * Drawer row with a title and a switch.
 */
public class NavDrawerWithCompoundButton extends NavDrawerEntry {
    private final String title;

    public NavDrawerWithCompoundButton(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
