/*
 * Supplies four fixed tabs. Each tab gets its fragment from the ViewPagerSetting callback using a
 * one-letter key, and has a fixed title string.
 */
package com.melroto.testmode.adapters;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.melroto.testmode.interfaces.ViewPagerSetting;

public class TabViewPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Must equal the number of cases in getItem and getPageTitle, which cover positions 0 to 3.
     */
    private final static int tab_cnt=4;
    private ViewPagerSetting pagerSetting;


    public TabViewPagerAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    public void setPagerSetting(ViewPagerSetting pagerSetting){
        this.pagerSetting=pagerSetting;
    }
    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Maps a position to a key; for example, position 2 asks pagerSetting for "D".
        // pagerSetting must be set before the first page is requested.
        switch (position){
            case 0:
                return pagerSetting.getFragment("T");
            case 1:
                return pagerSetting.getFragment("W");
            case 2:
                return pagerSetting.getFragment("D");
            case 3:
                return pagerSetting.getFragment("M");
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return tab_cnt;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Titles follow the same position order as getItem, so tab 0 carries the title for the "T"
        // fragment.
        switch (position){
            case 0:
                return "دما";
            case 1:
                return "آب";
            case 2:
                return "قفل در";
            case 3:
                return "موتور";
            default:
                return null;
        }
    }
}
