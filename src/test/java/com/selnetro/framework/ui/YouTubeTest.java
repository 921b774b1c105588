package com.selnetro.framework.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.ViewGroup;

import com.google.android.youtube.player.YouTubePlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class YouTubeTest {

    private static final Uri VIDEO = Uri.parse("https://www.youtube.com/watch?v=abc123");

    private Application mApplication;

    @Before
    public void setUp() {
        mApplication = RuntimeEnvironment.getApplication();
    }

    private void install(String packageName, String scheme) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        shadowOf(mApplication.getPackageManager()).installPackage(app);
        ComponentName player = new ComponentName(packageName, "Player");
        shadowOf(mApplication.getPackageManager()).addActivityIfNotPresent(player);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(mApplication.getPackageManager()).addIntentFilterForActivity(player, filter);
    }

    private static YouTubePlayerView playerView(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (YouTubePlayerView) content.getChildAt(0);
    }

    @Test
    public void openPlaysInThePlayerActivityOrOpensTheApp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        YouTubeHelper helper = new YouTubeHelper(activity);

        helper.open(VIDEO);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(YouTubePlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(VIDEO, player.getParcelableExtra(YouTubePlayerActivity.EXTRA_URI));

        helper.open(VIDEO, true);
        assertEquals(Uri.parse("vnd.youtube:abc123"),
                shadowOf(activity).getNextStartedActivity().getData());

        // No app takes vnd.youtube: a browser gets the plain URI
        shadowOf(mApplication).checkActivities(true);
        install("org.example.browser", "https");
        helper.open(VIDEO, true);
        assertEquals(VIDEO, shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void thePlayerLoadsTheVideoWhenTheYouTubeAppIsInstalled() {
        install("com.google.android.youtube", "vnd.youtube");
        Activity byUri = Robolectric.buildActivity(YouTubePlayerActivity.class,
                new Intent().putExtra(YouTubePlayerActivity.EXTRA_URI, VIDEO)).setup().get();
        assertEquals("abc123", playerView(byUri).getVideoId());

        Activity byId = Robolectric.buildActivity(YouTubePlayerActivity.class,
                new Intent().putExtra(YouTubePlayerActivity.EXTRA_ID, "xyz789")).setup().get();
        assertEquals("xyz789", playerView(byId).getVideoId());
    }

    @Test
    public void withoutThePlayerTheVideoIsHandedToYouTubeHelper() {
        Activity activity = Robolectric.buildActivity(YouTubePlayerActivity.class,
                new Intent().putExtra(YouTubePlayerActivity.EXTRA_URI, VIDEO)).setup().get();

        assertEquals(Uri.parse("vnd.youtube:abc123"),
                shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(activity.isFinishing());
    }
}
