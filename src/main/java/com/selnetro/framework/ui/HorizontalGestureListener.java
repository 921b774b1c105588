/*
 * Gesture listener that accepts a fling as a horizontal swipe when it covers more than 120 px
 * sideways at over 200 px per second while drifting no more than 250 px vertically.
 */
package com.selnetro.framework.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

class HorizontalGestureListener extends GestureDetector.SimpleOnGestureListener {

    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    @Override
    public boolean onDown(MotionEvent event) {
        // Claiming the down event lets the detector keep receiving the gesture so that onFling can
        // be reached.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Any exception inside, for instance from a null first event, is swallowed and the method
        // returns false.
        try {
            // For example a fling from y=100 to y=400 drifts 300 px and is rejected whatever its
            // speed.
            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                return false;

            // right to left swipe
            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                return true;

            } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

}
