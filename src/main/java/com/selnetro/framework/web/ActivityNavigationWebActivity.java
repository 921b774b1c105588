package com.selnetro.framework.web;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.selnetro.framework.R;

import org.json.JSONObject;

/**
 * Opens each followed link in a new activity. The link is preloaded in a WebView kept in static
 * fields, and the next instance adopts it in onCreate.
 */
public class ActivityNavigationWebActivity extends CustomWebViewActivity
        implements DialogInterface.OnCancelListener {

    /**
     * These static fields pass state from one instance to the next, and each is cleared once the
     * next activity takes it or the preload is dropped.
     */
    private static CustomWebView sNextWebView;
    private static MutableContextWrapper sNextWebViewContext;
    private static JSONObject sNextActivityQueuedMessage;

    private boolean mPaused;

    /**
     * Subclasses may pick a different activity per url; by default links open in the same class.
     */
    protected Class getActivityClass(String url) {
        return this.getClass();
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        if (sNextWebView != null) { // user arrived here by clicking a link
            // Rebinds the preloaded WebView from the application context to this activity.
            sNextWebViewContext.setBaseContext(this);
            sNextWebViewContext = null;

            if (sNextWebView.getState() != CustomWebView.State.LOADED_WITH_RESOURCES) {
                // If user came here by clicking a link we need to manually activate the progress bar
                startProgressTimer();
            }

            showBackButton(true);

            // Replaces NextWebActivityCallback, so page events now reach this activity.
            sNextWebView.setCallback(this);
            sNextWebView = null;

            // Runs the page-finished handling here, since the HTML may have finished before this
            // activity existed.
            onPageHtmlFinished(getWebView(), getUrl());
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Replays a message the page sent while it was preloading. Clearing it afterwards delivers
        // it only once.
        if (sNextActivityQueuedMessage != null) {
            onJavascriptMessage(sNextActivityQueuedMessage);
            sNextActivityQueuedMessage = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        mPaused = false;
    }

    @Override
    public void onBackPressed() {
        // At the root url the task goes to the background instead of finishing this activity.
        if (currentUrlIsManifestRootUrl()) {
            moveTaskToBack(true);
        } else {
            finish();
        }
    }

    @Override
    protected CustomWebView createWebView() {
        // If user clicked a link then use the WebView we created from ActivityNavigationWebActivity
        // to avoid waiting for a new WebView to be initialized and for the whole page to load again.
        if (sNextWebView != null) {
            return sNextWebView;
        }

        CustomWebView webView = new CustomWebView(this);
        initWebView(webView);
        return webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Don't handle the url but start a separate activity for it if it differs from the current url
        if (isActivityNavigationEnabled() && !getUrl().equals(url)) {
            navigate(url);
            return true;
        }

        // Handle url as usual
        return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * Only one preload exists at a time. A new link detaches the old callback before stopping it
     * and drops the message it queued, so late events from that load reach nothing.
     */
    protected void navigate(String url) {
        if (sNextWebView != null) {
            // Cancel the load of the previously created WebView
            sNextWebView.setCallback(null);
            sNextWebView.stopLoading();
            sNextWebView.destroy();
            sNextActivityQueuedMessage = null;
        }

        // We use a MutableContextWrapper here as well to avoid leaking the first
        // activity context. When the second activity is ready for use, sNextWebView
        // will be queued to it rebinding the WebView context in onCreate().
        sNextWebViewContext = new MutableContextWrapper(getApplicationContext());
        sNextWebView = new CustomWebView(sNextWebViewContext);
        sNextWebView.setCallback(new NextWebActivityCallback());
        initWebView(sNextWebView);
        sNextWebView.loadUrl(url);
    }

    @Override
    public void onCancel(DialogInterface dlg) {
        // Cancel load on progress alert 'back' button press
        if (sNextWebView != null) {
            sNextWebView.setCallback(null);
            sNextWebView.stopLoading();
            sNextWebView = null;
            sNextWebViewContext = null;
            sNextActivityQueuedMessage = null;
        }
    }

    @Override
    public void onClick(View v) {
        // While preloading, the retry button dismisses the error layout and drops the failed preload
        // instead of reloading.
        if (sNextWebView == null) {
            super.onClick(v);
        } else {
            // Clicked retry while trying to load an url for a new activity
            // See onReceivedError()
            findViewById(R.id.webview_retry_layout).setVisibility(View.GONE);
            onCancel(null);
        }
    }

    @Override
    public void onReceivedError(final CustomWebView view, final int errorCode,
                                final String description, final String failingUrl) {
        // Restore the retry label, which may have been changed while loading a url for a new activity
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Button retryButton = findViewById(R.id.webview_retry_button);
                retryButton.setText(R.string.retry);

                // The qualified super is needed because a plain super inside the Runnable would
                // refer to the Runnable.
                ActivityNavigationWebActivity.super.onReceivedError(view, errorCode,
                        description, failingUrl);
            }
        });
    }

    @Override
    public void onJavascriptMessage(JSONObject message) {
        super.onJavascriptMessage(message);
    }

    protected boolean isActivityNavigationEnabled() {
        return true;
    }

    private class NextWebActivityCallback implements CustomWebView.Callback {

        @Override
        public void onPageStarted(CustomWebView view, String url, Bitmap favicon) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startProgressTimer();
                    findViewById(R.id.webview_retry_layout).setVisibility(View.GONE);
                }
            });
        }

        @Override
        public void onPageFinished(CustomWebView view, String url) {
            // Nothing to do here
        }

        @Override
        public void onPageHtmlFinished(CustomWebView view, String url) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                }
            });

            // A page that finishes while this activity is paused does not start the next activity.
            if (!mPaused) {
                // Start the new activity
                Intent intent = new Intent(ActivityNavigationWebActivity.this,
                        getActivityClass(url));
                intent.putExtra(EXTRA_URL, url);
                startActivity(intent);
            }
        }

        @Override
        public void onReceivedError(final CustomWebView view, final int errorCode,
                                    final String description, final String failingUrl) {
            // Change the retry button to indicate the user can cancel the page load
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgress();

                    Button retryButton = findViewById(R.id.webview_retry_button);
                    retryButton.setText(R.string.ok);

                    findViewById(R.id.webview_retry_layout).setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public void onJavascriptMessage(JSONObject message) {
            // Queue message to be used when new activity is created
            sNextActivityQueuedMessage = message;
        }

        @Override
        public boolean onCreateWindow(CustomWebView view, boolean isDialog, boolean isUserGesture,
                                Message resultMsg) {
            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

    }

}
