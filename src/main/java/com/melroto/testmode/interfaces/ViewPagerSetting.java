/*
 * Supplies the fragment for a pager page identified by a string index.
 */
package com.melroto.testmode.interfaces;

import androidx.fragment.app.Fragment;

public interface ViewPagerSetting {
    Fragment getFragment(String index);
}
