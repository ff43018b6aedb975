package com.melroto.testmode.ui_components;

/**
 * Title row that heads a group of drawer entries.
 */
public class NavDrawerGroupId extends NavDrawerEntry {
    private final String title;

    public NavDrawerGroupId(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
