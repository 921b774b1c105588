/*
 * Horizontal scroll view that keeps mostly vertical drags from showing horizontal travel to the
 * base class's intercept check.
 */
package com.selnetro.framework.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class CustomHorizontalScrollView extends HorizontalScrollView {
	private float mDownXValue;
    private float mDownYValue;

    public CustomHorizontalScrollView(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The touch-down point is kept so each later move can be compared against it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownXValue = event.getX();
            mDownYValue = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // When a drag has moved farther down than across, for example 10 px across and 40 px
            // down, x is reset to the down point, so the parent logic sees zero horizontal
            // movement.
            if (Math.abs(event.getX() - mDownXValue) < Math.abs(event.getY()
                    - mDownYValue)) {
                event.setLocation(mDownXValue, event.getY());
            }
        }
        return super.onInterceptTouchEvent(event);
    }
}
