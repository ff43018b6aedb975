package com.melroto.testmode.ui_components;

/**
 * Drawer row with a title and an icon drawable id.
 */
public class NavDrawerWithIcon extends NavDrawerEntry {
    private final String title;
    private final int icon;

    public NavDrawerWithIcon(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
