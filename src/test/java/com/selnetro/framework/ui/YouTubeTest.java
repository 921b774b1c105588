/*
 * Robolectric tests for YouTubeHelper and YouTubePlayerActivity. install registers a package in
 * the shadow package manager whose single activity views URIs of one scheme, so each test controls
 * which schemes resolve. The first test checks that open starts the in-app player by default,
 * starts the vnd.youtube: URI when asked for the app, and falls back to the plain URI when nothing
 * takes that scheme. The second checks that the player activity hands the video to the helper and
 * finishes when the YouTube package is absent. Once that package is present, it loads the video by
 * URI or by id.
 */
package com.selnetro.framework.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.ViewGroup;

import com.google.android.youtube.player.YouTubePlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class YouTubeTest {

    private static final Uri VIDEO = Uri.parse("https://www.youtube.com/watch?v=abc123");

    /** Installs an app whose activity views URIs of that scheme. */
    public static void install(String packageName, String scheme) {
        ShadowPackageManager packages =
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        // installPackage registers no components, so the activity and its filter are added for
        // intent resolution to find.
        packages.installPackage(app);
        ComponentName viewer = new ComponentName(packageName, "Viewer");
        packages.addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // Implicit startActivity intents only match activities whose filters declare
        // CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        packages.addIntentFilterForActivity(viewer, filter);
    }

    private static YouTubePlayerView playerView(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The cast assumes the player view is the first child of the content frame.
        return (YouTubePlayerView) content.getChildAt(0);
    }

    @Test
    public void openPlaysInThePlayerActivityOrOpensTheApp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        YouTubeHelper helper = new YouTubeHelper(activity);

        helper.open(VIDEO);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(YouTubePlayerActivity.class.getName(), player.getComponent().getClassName());
        // The original URI is passed unchanged in EXTRA_URI.
        assertEquals(VIDEO, player.getParcelableExtra(YouTubePlayerActivity.EXTRA_URI));

        helper.open(VIDEO, true);
        // With the app flag, the watch URL's v parameter "abc123" becomes vnd.youtube:abc123.
        assertEquals(Uri.parse("vnd.youtube:abc123"),
                shadowOf(activity).getNextStartedActivity().getData());

        // No app takes vnd.youtube: a browser gets the plain URI
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, starting an unresolvable intent fails. Installing only an https
        // viewer leaves vnd.youtube: unresolved, so open falls back to the original URI.
        install("org.example.browser", "https");
        helper.open(VIDEO, true);
        assertEquals(VIDEO, shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void thePlayerLoadsTheVideoOrHandsItToYouTubeHelperWithoutTheYouTubeApp() {
        Intent byUri = new Intent().putExtra(YouTubePlayerActivity.EXTRA_URI, VIDEO);
        Activity failed = Robolectric.buildActivity(YouTubePlayerActivity.class, byUri)
                .setup().get();
        // With no YouTube package yet, the player starts vnd.youtube:abc123 and finishes itself.
        assertEquals(Uri.parse("vnd.youtube:abc123"),
                shadowOf(failed).getNextStartedActivity().getData());
        assertTrue(failed.isFinishing());

        // After a package of this name that handles vnd.youtube: is installed, the video id comes
        // from the URI's v parameter, or directly from EXTRA_ID.
        install("com.google.android.youtube", "vnd.youtube");
        Activity played = Robolectric.buildActivity(YouTubePlayerActivity.class, byUri)
                .setup().get();
        assertEquals("abc123", playerView(played).getVideoId());
        Activity byId = Robolectric.buildActivity(YouTubePlayerActivity.class,
                new Intent().putExtra(YouTubePlayerActivity.EXTRA_ID, "xyz789")).setup().get();
        assertEquals("xyz789", playerView(byId).getVideoId());
    }
}
