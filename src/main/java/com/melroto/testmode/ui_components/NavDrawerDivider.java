/*
 * Empty subclass of NavDrawerEntry, told apart from its parent only by its runtime type.
 */
package com.melroto.testmode.ui_components;

public class NavDrawerDivider extends NavDrawerEntry{
    public NavDrawerDivider() {
    }
}
