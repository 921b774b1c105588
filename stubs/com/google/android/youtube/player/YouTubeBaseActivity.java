/*
 * Stand-in for the YouTube Android Player API, which no package registry serves: the activity
 * that hosts a YouTubePlayerView. See README.md.
 */
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
