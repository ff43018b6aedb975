/*
 * Lets a caller open or close the navigation drawer and check whether it is open.
 */
package com.melroto.testmode.interfaces;

public interface NavController {
    void openNavDrawer();
    void closeNavDrawer();
    boolean NavDrawerIsOpen();
}
