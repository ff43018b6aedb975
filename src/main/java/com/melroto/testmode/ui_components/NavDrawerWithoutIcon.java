package com.melroto.testmode.ui_components;

/**
 * Drawer row with a title only.
 */
public class NavDrawerWithoutIcon extends NavDrawerEntry {
    private final String title;

    public NavDrawerWithoutIcon(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
