/*
 * Restyles an existing Snackbar in place by setting its view's background color and right-to-left
 * layout direction, then returns the same Snackbar so calls can be chained; info, warning, success
 * and alert pick grey, orange, green and red.
 */
package com.melroto.testmode.ui_components;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public class ColoredSnackBar {
    /**
     * Colors are packed ARGB ints, so each is negative because the 0xFF alpha byte sets the sign
     * bit.
     */
    private static final int GREY = -14606047;
    private static final int GREEN = -11751599;
    private static final int BLUE = -16489473;
    private static final int ORANGE = -15759;
    private static final int RED = -769228;

    private static View getSnackBarLayout(Snackbar snackbar) {
        if (snackbar != null) {
            return snackbar.getView();
        }
        return null;
    }

    /**
     * A null snackbar is skipped by the view check and returned as null.
     */
    private static Snackbar colorSnackBar(Snackbar snackbar, int color) {
        View subView = getSnackBarLayout(snackbar);
        if (subView != null) {
            subView.setBackgroundColor(color);
            subView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        return snackbar;
    }

    public static Snackbar info(Snackbar snackbar) {
        return colorSnackBar(snackbar, GREY);
    }

    public static Snackbar warning(Snackbar snackbar) {
        return colorSnackBar(snackbar, ORANGE);
    }

    public static Snackbar success(Snackbar snackbar) {
        return colorSnackBar(snackbar, GREEN);
    }

    public static Snackbar alert(Snackbar snackbar) {
        // Only alert also sets the action button's text color, to blue.
        return colorSnackBar(snackbar, RED).setActionTextColor(BLUE);
    }
}
