/*
 * Stand-in for the YouTube Android Player API, which no package registry serves. The player is a
 * renderer and is not rebuilt: initialize() succeeds when the YouTube app, which the real player
 * service needs, is installed, and fails with SERVICE_MISSING when it is not; the player keeps
 * the id of the video it is asked to load and shows nothing. See README.md.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

public class YouTubePlayerView extends View implements YouTubePlayer.Provider {

    private static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

    private String mVideoId;

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        try {
            getContext().getPackageManager().getPackageInfo(YOUTUBE_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            listener.onInitializationFailure(this, YouTubeInitializationResult.SERVICE_MISSING);
            return;
        }

        listener.onInitializationSuccess(this, new YouTubePlayer() {
            @Override
            public void loadVideo(String videoId) {
                mVideoId = videoId;
            }
        }, false);
    }

    /** The id of the video that the player was last asked to load, or null. */
    public String getVideoId() {
        return mVideoId;
    }
}
