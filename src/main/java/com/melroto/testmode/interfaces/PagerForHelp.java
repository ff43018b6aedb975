/*
 * Supplies a pager with the fragment to show at a given integer position.
 */
package com.melroto.testmode.interfaces;

import androidx.fragment.app.Fragment;

public interface PagerForHelp {
    Fragment getFragment(int position);
}
