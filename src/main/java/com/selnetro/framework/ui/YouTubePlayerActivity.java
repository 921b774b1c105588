/*
 * Full-screen activity that plays one YouTube video with the YouTube Android Player API. onCreate
 * works out the video URI from an id extra or a URI extra, finds an API key, and starts
 * initializing a player view with itself as listener. On success the player loads the video named
 * by the URI's v parameter; on failure the URI goes to YouTubeHelper to be opened outside this
 * activity, and the activity finishes.
 */
package com.selnetro.framework.ui;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.RelativeLayout;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

public class YouTubePlayerActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    public static final String EXTRA_URI = "uri";

    public static final String EXTRA_ID = "id";

    public static final String EXTRA_API_KEY = "apiKey";

    private static final String MANIFEST_METADATA_API_KEY = "com.google.android.youtube.API_KEY";

    private Uri mUri;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String id = getIntent().getStringExtra(EXTRA_ID);

        if (id != null) {
            mUri = Uri.parse("https://www.youtube.com/watch?v=" + id);
        } else {
            // The extra YouTubeHelper puts.
            mUri = (Uri) getIntent().getExtras().get(EXTRA_URI);
        }
        
        // requestWindowFeature has to come before setContentView, which is why content is only set
        // at the end of onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        YouTubePlayerView playerView = new YouTubePlayerView(this);
        playerView.setLayoutParams(new RelativeLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT));

        String apiKey = null;

        // The manifest meta-data key takes priority; EXTRA_API_KEY from the intent is read if the
        // package lookup throws or the manifest has no key.
        try {
             ApplicationInfo appInfo = getPackageManager().getApplicationInfo(
                     getPackageName(), PackageManager.GET_META_DATA);
             if (appInfo.metaData != null) {
                 apiKey = appInfo.metaData.getString(MANIFEST_METADATA_API_KEY);
             }
        } catch (PackageManager.NameNotFoundException nnfex) {
            // apiKey stays null
        }

        if (apiKey == null) {
            // fall back to the API key passed in the intent
            apiKey = getIntent().getExtras().getString(EXTRA_API_KEY);
        }

        // Initialization finishes later in one of the two listener methods below.
        playerView.initialize(apiKey, this);
        setContentView(playerView);
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        YouTubeHelper helper = new YouTubeHelper(this);
        // true makes the helper try the YouTube app and then the plain URI instead of starting
        // this activity again.
        helper.open(mUri, true);

        // This screen closes once the outside viewer has been started.
        finish();
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider,
            YouTubePlayer player, boolean wasRestored) {

        // loadVideo takes the bare video id, so mUri needs a v parameter, which URIs built from
        // EXTRA_ID always have.
        player.loadVideo(mUri.getQueryParameter("v"));
    }

}
