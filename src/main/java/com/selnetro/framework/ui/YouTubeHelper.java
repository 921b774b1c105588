/*
 * Opens a YouTube link either in this package's embedded player activity or by handing it to an
 * app that handles the video id or, failing that, the original URI.
 */
package com.selnetro.framework.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class YouTubeHelper {

    private Context mContext;

    public YouTubeHelper(Context context) {
        mContext = context;
    }

    public void open(Uri uri) {
        open(uri, false);
    }

    /**
     * With the flag false the URI goes as EXTRA_URI to YouTubePlayerActivity; with it true a
     * vnd.youtube: URI built from the v query parameter is tried first.
     */
    public void open(Uri uri, boolean tryYouTubeAppFirst) {
        if (!tryYouTubeAppFirst) {
            // None of these intents sets FLAG_ACTIVITY_NEW_TASK, so the context passed in should
            // be an activity.
            final Intent intent = new Intent(mContext, YouTubePlayerActivity.class);
            intent.putExtra(YouTubePlayerActivity.EXTRA_URI, uri);
            mContext.startActivity(intent);
        } else {
            try {
                final Uri assetUri = Uri.parse(
                        "vnd.youtube:" + uri.getQueryParameter("v"));

                final Intent intent = new Intent(Intent.ACTION_VIEW, assetUri);
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                // Reached when no activity handles the vnd.youtube scheme; the original URI then
                // goes to whatever handles ACTION_VIEW for it.
                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * True when the YouTube package has a launch intent that resolves to at least one activity.
     */
    private boolean isYouTubeAppInstalled() {
        final PackageManager pm = mContext.getPackageManager();

        final Intent intent = pm.getLaunchIntentForPackage("com.google.android.youtube");

        if (intent == null) return false;

        return (pm.queryIntentActivities(
                intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0);
    }

}
