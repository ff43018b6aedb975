/*
 * Shows the help pages in a ViewPager whose adapter asks this activity for each page's fragment
 * through PagerForHelp. A label above the pager shows the adapter's page count and a number
 * derived from the current item, and is refreshed while the user scrolls.
 */
package com.melroto.testmode;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melroto.testmode.adapters.HelpViewPagerAdapter;
import com.melroto.testmode.fragment.DoorFragment;
import com.melroto.testmode.fragment.MotorFragment;
import com.melroto.testmode.fragment.TempFragment;
import com.melroto.testmode.fragment.WaterFragment;
import com.melroto.testmode.interfaces.PagerForHelp;

public class LearnActivity extends AppCompatActivity implements PagerForHelp {

    private TextView             tv;
    private ViewPager            viewPager;
    /**
     * Created once and handed out again each time the adapter asks for a page.
     */
    private MotorFragment        motorFragment = new MotorFragment();
    private WaterFragment        waterFragment = new WaterFragment();
    private TempFragment         tempFragment = new TempFragment();
    private DoorFragment         doorFragment = new DoorFragment();
    /**
     * Starting item; ViewPager clamps an item past the end to the last page.
     */
    private int                  current = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_help);

        viewPager = findViewById(R.id.view_pager2);
        // With this behavior only the visible fragment is resumed; the others stay at most
        // started.
        HelpViewPagerAdapter viewPagerAdapter = new HelpViewPagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        viewPagerAdapter.setPager(this);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setCurrentItem(current);

        tv = findViewById(R.id.current_page_num);
        // The label shows count/(4 - item), here and in the scroll listener, so the last position
        // (3) shows "N/1" and position 0 shows "N/4".
        tv.setText(viewPagerAdapter.getCount()+"/"+(4-viewPager.getCurrentItem()));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Uses the current item rather than the scroll position, so the label changes once
                // the pager settles on a new item.
                tv.setText(viewPagerAdapter.getCount()+"/"+(4-viewPager.getCurrentItem()));
            }
            @Override public void onPageSelected(int position) {
            }
            @Override public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public Fragment getFragment(int page) {
        Fragment fragment;
        // Pages 1, 2 and 3 map to motor, water and temperature; 0 and any other value return the
        // door page.
        switch (page) {
            case 1:
                fragment = motorFragment;
                break;
            case 2:
                fragment = waterFragment;
                break;
            case 3:
                fragment = tempFragment;
                break;
            default:
                fragment = doorFragment;
                break;
        }
        return fragment;
    }
}
