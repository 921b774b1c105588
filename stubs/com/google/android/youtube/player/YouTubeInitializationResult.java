/*
 * Stand-in for the YouTube Android Player API, which no package registry serves: why a player
 * could not start. See README.md.
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    /** The YouTube app, which the real player service runs in, is not installed. */
    SERVICE_MISSING
}
