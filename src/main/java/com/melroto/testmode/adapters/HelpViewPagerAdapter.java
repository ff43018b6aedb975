/*
 * Pages a fixed number of help fragments, four by default, and gets each page's fragment from the
 * PagerForHelp callback.
 */
package com.melroto.testmode.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.melroto.testmode.interfaces.PagerForHelp;

public class HelpViewPagerAdapter extends FragmentStatePagerAdapter {
    int pageCnt =4;
    private PagerForHelp pager;
    public HelpViewPagerAdapter(@NonNull FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    public void setPageCnt(int pageCnt){
        this.pageCnt=pageCnt;
    }
    @NonNull
    @Override
    public Fragment getItem(int position) {
        // The pager must be set through setPager before the view pager asks for its first page.
        return pager.getFragment(position);
    }

    @Override
    public int getCount() {
        return pageCnt;
    }
public void setPager(PagerForHelp pager){
        this.pager = pager;
}
}
