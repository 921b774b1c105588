/*
 * Snaps a horizontal scroll view to page-width steps after the finger lifts. Drags pass through
 * untouched. On release it computes the nearest page offset and runs a Scroller with an overshoot
 * interpolator, stepped by a runnable that keeps reposting itself on the scroll view until the
 * scroller finishes.
 */
package com.drarilio.iwai;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.Scroller;

public class HorizontalScrollPager implements View.OnTouchListener {

	private HorizontalScrollView mScrollView;
	private ViewGroup mContentView;
	private Runnable task;
	private Scroller scroller;

	public HorizontalScrollPager(HorizontalScrollView scrollView,
			ViewGroup contentView) {
		mScrollView = scrollView;
		mContentView = contentView;
		scroller = new Scroller(mScrollView.getContext(),
				new OvershootInterpolator());
		// Reposts itself so each animation step runs on the view's message queue until the
		// scroller ends.
		task = new Runnable() {

			@Override
			public void run() {
				scroller.computeScrollOffset();
				mScrollView.scrollTo(scroller.getCurrX(), 0);
				if (scroller.isFinished() == false) {
					mScrollView.post(this);
				}
			}
		};
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any touch event halts a running snap so it cannot fight a new drag.
		scroller.forceFinished(true);
		mScrollView.removeCallbacks(task);

		if (event.getAction() == MotionEvent.ACTION_UP) {
			int width = mScrollView.getWidth();
			int paddingLeft = mContentView.getPaddingLeft();
			int paddingRight = mContentView.getPaddingRight();
			int maxScrollX = mContentView.getWidth() - paddingRight - width;
			int currX = mScrollView.getScrollX();

			// Snap to the nearest page, kept within the content bounds
			int nextPageX = (currX + width / 2 - paddingLeft) / width * width
					+ paddingLeft;
			// With width 400, left padding 20 and scrollX 250, the formula gives 430 / 400 * 400 +
			// 20 = 420 before these clamps.
			nextPageX = Math.min(maxScrollX, nextPageX);
			nextPageX = Math.max(paddingLeft, nextPageX);

			scroller.startScroll(currX, 0, nextPageX - currX, 0, 500);

			mScrollView.post(task);
			return true;
		}
		return false;
	}
}
