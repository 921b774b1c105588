/*
 * Robolectric tests for two touch-intercepting views, fed synthetic MotionEvents whose down and
 * event times are zero. One test checks that CustomSwipeRefreshLayout declines a drag that moves
 * sideways past the touch slop, even when it moves further vertically. The other checks that
 * CustomHorizontalScrollView resets the X of a mostly vertical move to its down position.
 */
package com.selnetro.framework.ui;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.selnetro.framework.web.CustomSwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TouchHelpersTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    private static MotionEvent event(int action, float x, float y) {
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    @Test
    public void theRefreshLayoutLeavesHorizontalDragsToItsChildren() {
        // Offsets are built from the device's scaled slop, so "just past slop" holds at any
        // density.
        int slop = ViewConfiguration.get(mContext).getScaledTouchSlop();
        CustomSwipeRefreshLayout layout = new CustomSwipeRefreshLayout(mContext, null);
        layout.addView(new View(mContext));

        layout.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        // dx = slop + 1 and dy = 4 × slop: the sideways movement past slop leaves the gesture to
        // the child, so nothing is intercepted.
        assertFalse(layout.onInterceptTouchEvent(
                event(MotionEvent.ACTION_MOVE, 100 + slop + 1, 100 + 4 * slop)));

        layout.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        // A purely vertical move of 4 × slop is intercepted.
        assertTrue(layout.onInterceptTouchEvent(
                event(MotionEvent.ACTION_MOVE, 100, 100 + 4 * slop)));
    }

    @Test
    public void theHorizontalScrollViewPinsXOnVerticalMoves() {
        CustomHorizontalScrollView view = new CustomHorizontalScrollView(mContext);
        view.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 10));

        // From (10,10) to (30,60), dy = 50 beats dx = 20, so the event's X is rewritten to the
        // down X of 10.
        MotionEvent vertical = event(MotionEvent.ACTION_MOVE, 30, 60);
        view.onInterceptTouchEvent(vertical);
        assertEquals(10, vertical.getX(), 0f);

        // From (10,10) to (60,30), dx = 50 beats dy = 20, so X is left at 60.
        MotionEvent horizontal = event(MotionEvent.ACTION_MOVE, 60, 30);
        view.onInterceptTouchEvent(horizontal);
        assertEquals(60, horizontal.getX(), 0f);
    }
}
