/*
 * Tests ScrollPager and HorizontalScrollPager, which act as touch listeners on a ScrollView or
 * HorizontalScrollView and, when the finger is released, scroll to a page boundary. Each scroll
 * view is laid out 100 px square, so a page is 100 px, over content of a chosen length. release()
 * sends the ACTION_UP and runs the clock and the looper until the snap has finished.
 */
package com.drarilio.iwai;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class PagersTest {

    private Activity mActivity;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Lays out the scroll view, 100 px a page, over content of the given length. */
    private LinearLayout content(FrameLayout scrollView, int length, boolean vertical) {
        // The content's minimum size along the scroll axis sets how far the view can scroll, which
        // is length minus 100.
        LinearLayout content = new LinearLayout(mActivity);
        // A scroll view measures its content by what the content asks for
        content.setMinimumWidth(vertical ? 100 : length);
        content.setMinimumHeight(vertical ? length : 100);
        scrollView.addView(content);
        FrameLayout root = new FrameLayout(mActivity);
        // The scroll view is fixed at 100 by 100 px, which makes one page 100 px.
        root.addView(scrollView, new LayoutParams(100, 100));
        mActivity.setContentView(root);
        // Runs the pending layout so the scroll range exists before scrollTo is called.
        shadowOf(Looper.getMainLooper()).idle();
        return content;
    }

    /** Releases the finger, then lets the snap run to its end. */
    private static boolean release(android.view.View.OnTouchListener pager) {
        // The listener is given a null view, so the pager must work from the scroll view it was
        // built with; its return value says whether it consumed the event.
        boolean consumed = pager.onTouch(null, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Moves the clock on one second so the smooth scroll to the snapped position finishes
        // before the looper runs.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        shadowOf(Looper.getMainLooper()).idle();
        return consumed;
    }

    @Test
    public void bothPagersSnapToTheNearestPageWithinTheContent() {
        ScrollView scrollView = new ScrollView(mActivity);
        ScrollPager pager = new ScrollPager(scrollView, content(scrollView, 250, true));

        // The content is 250 px, so the maximum scroll is 150. From 140, the nearest page start is
        // 100.
        scrollView.scrollTo(0, 140);
        assertTrue(release(pager));
        assertEquals(100, scrollView.getScrollY());

        // From 150, the next page start would be 200, which is past the maximum, so the scroll
        // stays at the end of the content, 150.
        scrollView.scrollTo(0, 150);
        release(pager);
        assertEquals(150, scrollView.getScrollY());

        HorizontalScrollView sideways = new HorizontalScrollView(mActivity);
        HorizontalScrollPager horizontal =
                new HorizontalScrollPager(sideways, content(sideways, 350, false));
        // The content is 350 px, so the maximum scroll is 250. From 160, the nearest page start is
        // 200; from 250, the next page start, 300, lies past the end, so the scroll stays at 250.
        sideways.scrollTo(160, 0);
        assertTrue(release(horizontal));
        assertEquals(200, sideways.getScrollX());
        sideways.scrollTo(250, 0);
        release(horizontal);
        assertEquals(250, sideways.getScrollX());
    }
}
