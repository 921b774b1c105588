/*
 * A SwipeRefreshLayout that stops intercepting a gesture once it moves sideways beyond the system
 * touch slop. Horizontal drags stay with its children, while other gestures go to the standard
 * refresh handling.
 */
package com.selnetro.framework.web;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

    private int mTouchSlop;
    private float mPrevX;

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                mPrevX = event.getX();
                break;

            case MotionEvent.ACTION_MOVE:
                final float eventX = event.getX();
                // Measured from the down position, since mPrevX is set only on ACTION_DOWN. With a
                // slop of 16, a down at x 100 and a move to 120 give 20, so this returns false.
                float xDiff = Math.abs(eventX - mPrevX);

                // Let horizontal drags pass through to the children
                if (xDiff > mTouchSlop) {
                    return false;
                }
        }

        return super.onInterceptTouchEvent(event);
    }

}
