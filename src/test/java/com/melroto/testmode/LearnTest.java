/*
 * Checks that the help pager has four pages and opens on index 3, where the label reads "4/1".
 * Each page is checked to contain a view from its own test screen: door, motor, cold and send. The
 * page number counts from the last index: page index 3 gives 4/1 and index 0 gives 4/4, that is, 4
 * minus the index.
 */
package com.melroto.testmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The help pager. */
@RunWith(RobolectricTestRunner.class)
public class LearnTest {

    @Test
    public void pagerShowsTheFourTestScreensWithItsLabel() {
        LearnActivity learn = Robolectric.buildActivity(LearnActivity.class).setup().get();
        ViewPager pager = learn.findViewById(R.id.view_pager2);
        TextView label = learn.findViewById(R.id.current_page_num);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(3, pager.getCurrentItem());
        assertEquals("4/1", label.getText().toString());
        int[] screens = {R.id.door_on_btn, R.id.motor_left_btn, R.id.cold1_on_btn, R.id.send_t};
        for (int page = 0; page < 4; page++) {
            pager.setCurrentItem(page, false);
            // Idling lets the pager create the views of the page just selected before they are
            // looked up.
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(learn.findViewById(screens[page]));
        }
        // The loop leaves the pager on index 3, so this move to index 0 changes the label to the
        // value checked next.
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4/4", label.getText().toString());
    }
}
