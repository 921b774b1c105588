/*
 * Entry activity that covers the web view with a splash until the first page finishes or fails,
 * asks for network and location permissions at each start, and opens URLs brought by notification
 * intents. Such intents arrive through onStart, using the launch intent, or through onNewIntent;
 * both reach checkForNotificationIntent, which removes the url extra once it has been read, so a
 * later restart doesn't load it again.
 */
package com.calmedex.app;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.selnetro.framework.ui.SplashHelper;
import com.selnetro.framework.web.CustomWebView;

public class MainActivity extends BaseWebViewActivity
                          implements SplashHelper.Callback
{
    private static final int PERMISSIONS_REQUEST_CODE = 0;

    private SplashHelper mSplash;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The theme has to be set before super.onCreate, because the views are built there.
        setTheme(R.style.AppTheme);

        super.onCreate(savedInstanceState);

        mSplash = new SplashHelper(this, R.layout.splash);
        mSplash.setProgressBarColor(getResources().getColor(R.color.progress_bar));
        mSplash.setCallback(this);

        getSupportActionBar().hide();

        setSwipeRefreshLayoutColorSchemeResources(R.color.swipe_refresh_1,
                                                  R.color.swipe_refresh_2,
                                                  R.color.swipe_refresh_3,
                                                  R.color.swipe_refresh_4);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Display a splash screen while the app is loading the content
        mSplash.showOnce(getIntent());

        checkPermissions();

        // Check intent fired from notification
        checkForNotificationIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        checkForNotificationIntent(intent);
    }

    @Override
    public void onSplashTimeout(SplashHelper splash) { }

    @Override
    public void onSplashCanceled(SplashHelper splash, boolean backKey)
    {
        // Only the back key closes the activity; any other cancel leaves it open.
        if (backKey) {
            finish();
        }
    }

    @Override
    public void onPageFinished(CustomWebView webView, String url)
    {
        super.onPageFinished(webView, url);

        mSplash.setProgressBarVisible(false);
        // Hiding is posted to the UI thread, so it runs there whatever thread delivers this
        // callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSplash.hide();
            }
        });
    }

    @Override
    public void onReceivedError(CustomWebView webView, int errorCode,
                                String description, String failingURL)
    {
        super.onReceivedError(webView, errorCode, description, failingURL);

        // Errors also remove the splash, so it doesn't stay up when a page never finishes.
        runOnUiThread(() -> mSplash.hide(0L));
    }

    private void checkForNotificationIntent(Intent intent)
    {
        // Cancel any notification event as soon as app is resumed
        NotificationManager manager =(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Id 0 is the one FcmMessagingService uses for messages without a url.
        manager.cancel(0);

        if (intent.getExtras() == null) return;

        if (intent.getExtras().containsKey("url")) {
            String url = intent.getStringExtra("url");
            // Storing the stripped intent back means a later onStart, which reads getIntent, finds
            // no url and doesn't reload it.
            intent.removeExtra("url");
            setIntent(intent);

            if (isContentUrl(url)) {
                getWebView().loadUrl(url);
            }

            // Cancel the notification that was posted for this url
            if (url != null) {
                // Same hashCode FcmMessagingService used as the id when it posted the
                // notification.
                manager.cancel(url.hashCode());
            }
        }
    }

    private boolean isContentUrl(String url)
    {
        if (url == null) return false;
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // Recomputed on each call; a root URL with no host makes every URL fail the check.
        String contentHost = Uri.parse(getManifestRootUrl()).getHost();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && (contentHost != null) && contentHost.equals(uri.getHost());
    }

    private void checkPermissions()
    {
        String[] permissions = {
                                 Manifest.permission.INTERNET,
                                 Manifest.permission.ACCESS_NETWORK_STATE,
                                 Manifest.permission.ACCESS_WIFI_STATE,
                                 Manifest.permission.ACCESS_COARSE_LOCATION,
                                 Manifest.permission.ACCESS_FINE_LOCATION
                               };

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission)
                != PackageManager.PERMISSION_GRANTED)
            {
                // One missing permission is enough to request the whole list; the break keeps it
                // to a single request.
                ActivityCompat.requestPermissions(this, permissions, PERMISSIONS_REQUEST_CODE);
                break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults)
    {
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            // One request again for a denied entry, unless the user has refused it for good.
            for (int i = 0; i < grantResults.length; i++) {
                if ((grantResults[i] != PackageManager.PERMISSION_GRANTED)
                    && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]))
                {
                    // The break limits this to one new request per result, so the user is asked
                    // again each time they deny without refusing for good.
                    checkPermissions(); // ask again
                    break;
                }
            }
        }
    }
}
