/*
 * Checks the guide's pager: it holds five pages, and reaching the last one finishes the Introduce
 * activity, while the page before it does not.
 */
package com.alvilin.mediacenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvilin.mediacenter.view.SlideViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroduceTest {
    @Test
    public void reachingTheBlankLastPageClosesTheGuide() {
        Introduce introduce = Robolectric.buildActivity(Introduce.class).setup().get();
        SlideViewPager pager = (SlideViewPager) introduce.findViewById(R.id.introduce);
        assertEquals(5, pager.getAdapter().getCount());
        pager.setCurrentItem(3);
        assertFalse(introduce.isFinishing());
        // Index 4 is the last of the five pages counted above, and only this move makes
        // isFinishing turn true.
        pager.setCurrentItem(4);
        assertTrue(introduce.isFinishing());
    }
}
