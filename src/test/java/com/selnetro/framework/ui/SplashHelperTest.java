/*
 * Robolectric tests for SplashHelper, which shows a splash dialog over an activity. Each test
 * starts a simulated new process through MainActivityTest.newProcess and builds a plain Activity.
 * The splash helper gives each SplashHelper a callback that appends cancel and timeout events to
 * mCalls. Delays are driven by idling the main looper for a set number of milliseconds, so
 * timeouts and hide delays are tested without real waiting. The tests cover when the splash
 * appears, timeouts, the hide delay, cancel handling and orientation management.
 */
package com.selnetro.framework.ui;

import static com.calmedex.app.MainActivityTest.launcherIntent;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.calmedex.app.MainActivityTest;
import com.calmedex.app.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashHelperTest {

    private Activity mActivity;
    private final List<String> mCalls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        MainActivityTest.newProcess();
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The callback records "canceled" plus the back-key flag, or "timeout", so each test can
     * assert the exact event sequence.
     */
    private SplashHelper splash(long timeout) {
        SplashHelper splash = new SplashHelper(mActivity, R.layout.splash, timeout);
        splash.setCallback(new SplashHelper.Callback() {
            @Override
            public void onSplashCanceled(SplashHelper helper, boolean backKey) {
                mCalls.add("canceled " + backKey);
            }

            @Override
            public void onSplashTimeout(SplashHelper helper) {
                mCalls.add("timeout");
            }
        });
        return splash;
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void showsOnlyForALauncherStartAndOnceAProcess() {
        // An intent carrying only ACTION_MAIN is refused: show returns false and reports a cancel
        // with backKey false.
        assertFalse(splash(SplashHelper.NO_TIMEOUT).show(new Intent(Intent.ACTION_MAIN)));
        assertEquals(List.of("canceled false"), mCalls);

        // Only the first showOnce in the process shows the dialog. A second call from a brand-new
        // helper returns false and reports a cancel, so the once-per-process flag is not held by
        // the helper instance.
        assertTrue(splash(SplashHelper.NO_TIMEOUT).showOnce(launcherIntent()));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        assertFalse(splash(SplashHelper.NO_TIMEOUT).showOnce(launcherIntent()));
        assertEquals(List.of("canceled false", "canceled false"), mCalls);
    }

    @Test
    public void aTimeoutHidesItAndHideActsOnce() {
        splash(1000).show(launcherIntent());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With a 1000 ms timeout, idling exactly 1000 ms fires the timeout callback and closes the
        // dialog.
        idleFor(1000);
        assertEquals(List.of("timeout"), mCalls);
        assertFalse(dialog.isShowing());

        SplashHelper splash = splash(SplashHelper.NO_TIMEOUT);
        splash.show(launcherIntent());
        dialog = ShadowDialog.getLatestDialog();
        // After hide() and then hide(0), the dialog is still showing at 0 ms and closes only after
        // DEFAULT_HIDE_DELAY. This shows the first hide and its default delay win, and the second
        // call has no effect.
        splash.hide();
        splash.hide(0);
        idleFor(0);
        assertTrue(dialog.isShowing());
        idleFor(SplashHelper.DEFAULT_HIDE_DELAY);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aCancelIsReportedOrFinishesTheActivity() {
        splash(SplashHelper.NO_TIMEOUT).show(launcherIntent());
        // A cancel on the dialog reaches the callback with backKey true; with a callback set, the
        // activity keeps running.
        ShadowDialog.getLatestDialog().cancel();
        idleFor(0);
        assertEquals(List.of("canceled true"), mCalls);
        assertFalse(mActivity.isFinishing());

        // This helper has no callback, so the same cancel finishes the activity instead.
        new SplashHelper(mActivity, R.layout.splash).show(launcherIntent());
        ShadowDialog.getLatestDialog().cancel();
        idleFor(0);
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void theOrientationIsRestoredWhenManaged() {
        // Starts in landscape so the restored value can be told apart from the portrait the splash
        // imposes.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        SplashHelper splash = splash(SplashHelper.NO_TIMEOUT);
        splash.setManageOrientation(true);

        splash.show(launcherIntent());
        // While the splash shows with orientation managed, the activity is held in portrait;
        // hide(0) restores the earlier landscape request.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, mActivity.getRequestedOrientation());
        splash.hide(0);
        idleFor(0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                mActivity.getRequestedOrientation());
    }
}
