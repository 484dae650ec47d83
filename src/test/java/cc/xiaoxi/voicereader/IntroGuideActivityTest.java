/*
 * Checks the intro guide. Its pager has five pages, with one dot per page in the point group. Only
 * the dot of the current page uses the chosen drawable. The close button stays hidden until the
 * last page and finishes the activity when tapped.
 */
package cc.xiaoxi.voicereader;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import cc.xiaoxi.voicereader.view.IntroGuideActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The intro guide pages through its pictures with a dot per page and closes from the last one. */
public class IntroGuideActivityTest extends AppTestBase {

    @Test
    public void pagesShowTheirDotAndTheLastPageCloses() {
        IntroGuideActivity guide = Robolectric.buildActivity(IntroGuideActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.introguide_activity_pagerview);
        LinearLayout dots = (LinearLayout) guide.findViewById(R.id.introguide_activity_pointgroup_layout);
        View close = guide.findViewById(R.id.introguide_activity_back_btn);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(5, dots.getChildCount());
        assertEquals(R.drawable.icon_app_main_point_choose, dotOf(dots, 0));
        assertEquals(R.drawable.icon_app_main_point_choose_not_choosen, dotOf(dots, 1));
        assertEquals(View.GONE, close.getVisibility());

        // Jumping to page 3 moves the chosen dot there and resets dot 0, and the button stays
        // hidden before the last page.
        pager.setCurrentItem(3);
        assertEquals(R.drawable.icon_app_main_point_choose, dotOf(dots, 3));
        assertEquals(R.drawable.icon_app_main_point_choose_not_choosen, dotOf(dots, 0));
        assertEquals(View.GONE, close.getVisibility());
        // Page 4 is the last of the five, the only page where the close button shows.
        pager.setCurrentItem(4);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(guide.isFinishing());
    }

    private static int dotOf(LinearLayout dots, int i) {
        // Reads the resource id the dot's background drawable was created from, via its
        // Robolectric shadow.
        return shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId();
    }
}
