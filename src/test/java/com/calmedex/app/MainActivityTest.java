package com.calmedex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.selnetro.framework.web.CustomWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String ROOT_URL = "https://www.example.com/";

    private static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /** The activity's CustomWebView, as its layout holds it. */
    static CustomWebView webView(Activity activity) {
        ViewGroup container = activity.findViewById(com.selnetro.framework.R.id.webview_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof CustomWebView) {
                return (CustomWebView) container.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void launcherStartLoadsTheRootUrlAndShowsTheSplash() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcherIntent())
                .setup().get();

        assertEquals(ROOT_URL, shadowOf(webView(activity)).getLastLoadedUrl());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
