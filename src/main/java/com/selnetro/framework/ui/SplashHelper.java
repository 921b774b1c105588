/*
 * Shows a full-screen splash dialog over an activity while it starts and later dismisses it. The
 * constructor builds the dialog from a layout; showOnce or show decide from the launch intent
 * whether to display it, optionally forcing portrait and scheduling a timeout; hide dismisses it
 * after a delay and releases the activity and callback. The Callback hears of cancellation,
 * including when the splash is skipped, and of timeout. hide does its work at most once per helper
 * because mHiding is never cleared.
 */
package com.selnetro.framework.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.selnetro.framework.R;

public class SplashHelper {
    /**
     * Any timeout of 0 or less, this value included, means show() schedules no timeout.
     */
    public static final long NO_TIMEOUT = -1;

    /**
     * Milliseconds that hide() waits before dismissing.
     */
    public static final long DEFAULT_HIDE_DELAY = 500;

    public static interface Callback {
        public void onSplashCanceled(SplashHelper helper, boolean backKey);
        public void onSplashTimeout(SplashHelper helper);
    }

    // static so that showOnce() shows the splash only once per process
    private static boolean sSplashShown = false;

    private Activity mActivity;

    private Dialog mDialog;

    private ProgressBar mProgress;

    private long mTimeout;

    private Callback mCallback;

    private boolean mManageOrientation;

    /**
     * Orientation that was requested before show() forced portrait; hide puts it back.
     */
    private int mOriginalOrientation;

    /**
     * Set by the first hide call so later calls, such as hide(0) from the cancel listener after a
     * timeout, return at once.
     */
    private boolean mHiding;

    public SplashHelper(Activity activity, int layoutResId) {
        this(activity, layoutResId, NO_TIMEOUT);
    }

    public SplashHelper(Activity activity, int layoutResId, long timeout) {
        mActivity = activity;
        mTimeout = timeout;
        mDialog = new Dialog(mActivity, R.style.SplashTheme);
        mDialog.setContentView(layoutResId);
        // Canceling finishes the activity unless a callback is set. backKey true means the splash
        // was showing and the user canceled it; the false calls mean it was never shown.
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                if (mCallback != null) {
                    mCallback.onSplashCanceled(SplashHelper.this, true);
                } else {
                    mActivity.finish();
                }
                // hide(0) posts the dismissal with no delay and, when it runs, clears mCallback so
                // no more callbacks follow.
                hide(0);
            }
        });

        // If the layout has no view with this id, mProgress is null and both progress setters do
        // nothing.
        mProgress = mDialog.findViewById(R.id.splashProgress);
    }

    public void setProgressBarVisible(boolean visible) {
        if (mProgress != null) {
            mProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setProgressBarColor(int color) {
        if (mProgress != null) {
            setProgressBarVisible(true);
            Drawable indDrawable = mProgress.getIndeterminateDrawable();
            // MULTIPLY tints the spinner by multiplying its pixels with the color; calling this
            // also makes the bar visible.
            indDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }
    }

    public boolean showOnce(Intent intent) {
        if (sSplashShown) {
            if (mCallback != null) {
                mCallback.onSplashCanceled(this, false);
            }
            return false;
        } else {
            // The flag is set before show(intent) checks the intent, so a first call with a
            // non-launcher intent still uses up the single showing for the process.
            sSplashShown = true;
        }

        return show(intent);
    }

    public boolean show(Intent intent) {
        // Only an ACTION_MAIN intent carrying CATEGORY_LAUNCHER shows the splash; a null intent,
        // another action or no categories report a cancel with backKey false.
        if (((intent != null) && Intent.ACTION_MAIN.equals(intent.getAction()))
                && ((intent.getCategories() != null)
                        && intent.getCategories().contains(Intent.CATEGORY_LAUNCHER))) {
            show();

            return true;
        } else {
            // not launched from the launcher
            if (mCallback != null) {
                mCallback.onSplashCanceled(this, false);
            }

            return false;
        }
    }

    private void show() {
        // The current requested orientation is saved before forcing portrait so hide can restore
        // it.
        if (mManageOrientation) {
            mOriginalOrientation = mActivity.getRequestedOrientation();

            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        mDialog.show();

        if (mTimeout > 0) {
            // new Handler() binds to the calling thread's looper, so show() must run on a thread
            // that has one, normally the main thread.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // If hide has already run its delayed step, mCallback is null by now and no
                    // timeout is reported.
                    if (mCallback != null) {
                        mCallback.onSplashTimeout(SplashHelper.this);
                    }
                    hide(0);
                }
            }, mTimeout);
        }
    }

    public void hide() {
        hide(DEFAULT_HIDE_DELAY);
    }

    public void hide(long delay) {
        // mDialog becomes null only at the end of a completed hide, so both guards stop a second
        // dismissal.
        if (mHiding || mDialog == null) return;

        mHiding = true;

        // The spinner is hidden at once, before the delayed dismissal.
        setProgressBarVisible(false);

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                if (mDialog != null) {
                    try {
                        // A failing dismiss is printed and ignored so the cleanup below still
                        // runs.
                        mDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mDialog = null;
                }

                if (mManageOrientation && (mActivity != null)) {
                    mActivity.setRequestedOrientation(mOriginalOrientation);
                }

                // Dropping the activity and callback means a helper kept after hiding holds no
                // reference to them.
                mActivity = null;
                mCallback = null;
            }
        }, delay);
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Read by show() and by hide's delayed step; set it before show() so that what is restored
     * matches what was saved.
     */
    public void setManageOrientation(boolean manage) {
        mManageOrientation = manage;
    }

}
