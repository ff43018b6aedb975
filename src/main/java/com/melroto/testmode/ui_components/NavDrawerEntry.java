/*
 * Base type with no fields or behavior, extended by NavDrawerDivider.
 */
package com.melroto.testmode.ui_components;

public class NavDrawerEntry {
    public NavDrawerEntry() {
    }
}
