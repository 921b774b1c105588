/*
 * Snaps a vertical scroll view to page-height steps once a touch ends. Other events only cancel a
 * running snap and return false, so the scroll view keeps handling the drag. On release, an
 * overshooting Scroller animation is started and stepped by a reposted runnable.
 */
package com.drarilio.iwai;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ScrollView;
import android.widget.Scroller;

public class ScrollPager implements View.OnTouchListener {

	private ScrollView mScrollView;
	private ViewGroup mContentView;
	private Runnable task;
	private Scroller scroller;

	public ScrollPager(ScrollView scrollView, ViewGroup contentView) {
		mScrollView = scrollView;
		mContentView = contentView;
		scroller = new Scroller(mScrollView.getContext(),
				new OvershootInterpolator());
		task = new Runnable() {

			@Override
			public void run() {
				scroller.computeScrollOffset();
				mScrollView.scrollTo(0, scroller.getCurrY());
				if (scroller.isFinished() == false) {
					mScrollView.post(this);
				}
			}
		};
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		scroller.forceFinished(true);
		mScrollView.removeCallbacks(task);

		if (event.getAction() == MotionEvent.ACTION_UP) {
			int height = mScrollView.getHeight();
			int paddingTop = mContentView.getPaddingTop();
			int paddingBottom = mContentView.getPaddingBottom();
			int maxScrollY = mContentView.getHeight() - paddingBottom - height;
			int currY = mScrollView.getScrollY();

			// Snap to the nearest page, kept within the content bounds
			int nextPageY = (currY + height / 2 - paddingTop) / height * height
					+ paddingTop;
			// With height 600, top padding 0 and scrollY 350, the formula gives (350 + 300) / 600
			// * 600 = 600. That result is then held at or below the last full-height offset and at
			// or above the top padding.
			nextPageY = Math.min(maxScrollY, nextPageY);
			nextPageY = Math.max(paddingTop, nextPageY);

			scroller.startScroll(0, currY, 0, nextPageY - currY, 500);

			mScrollView.post(task);
			// Returning true skips the scroll view's own handling of the release, so only the snap
			// moves it.
			return true;
		}
		return false;
	}
}
