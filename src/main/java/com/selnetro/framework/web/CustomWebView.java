/*
 * A full-screen WebView that tracks each page load through a small state machine and reports
 * progress to one registered Callback. WebViewClientImpl forwards client events into this class,
 * which moves mState from LOADING to LOADED when the first subresource appears, then to
 * LOADED_WITH_RESOURCES when the page finishes, or to ERROR. A delayed handler turns a load that
 * is still unfinished after the timeout into an error. The goBack flag makes the next load events
 * skip those transitions. Pages can post JSON to native code, and native code can run scripts and
 * inject CSS from any thread.
 */
package com.selnetro.framework.web;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomWebView extends WebView {

    /**
     * Each load goes LOADING, then LOADED, then LOADED_WITH_RESOURCES, unless ERROR interrupts it.
     * The field holding it stays null until the first page start or error.
     */
    public enum State
    {
        LOADING,
        LOADED,
        LOADED_WITH_RESOURCES,
        ERROR
    }

    /**
     * Every method is invoked only when a callback has been set through setCallback. Events are
     * silently dropped while it is null.
     */
    public interface Callback {
        boolean onCreateWindow(CustomWebView view, boolean isDialog, boolean isUserGesture, Message resultMsg);
        void onJavascriptMessage(JSONObject message);
        boolean shouldOverrideUrlLoading(WebView view, String url);
        void onPageStarted(CustomWebView view, String url, Bitmap favicon);
        void onPageFinished(CustomWebView view, String url);
        void onPageHtmlFinished(CustomWebView view, String url);
        void onReceivedError(CustomWebView view, int errorCode, String description, String failingUrl);
    }

    private class JavascriptMessageHandler
    {
        @JavascriptInterface
        @SuppressWarnings("unused")
        public void postMessage(String message)
        {
            if (mCallback != null) {
                try {
                    mCallback.onJavascriptMessage(new JSONObject(message));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class WebViewClientImpl extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            return CustomWebView.this.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            CustomWebView.this.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            CustomWebView.this.onPageFinished(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url)
        {
            CustomWebView.this.onLoadResource(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            CustomWebView.this.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * Cancelling makes the WebView treat the load as failed instead of proceeding.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
            // never load pages with an invalid certificate
            handler.cancel();
        }
    }

    private static final String APP_CACHE_DIRECTORY = "html5_cache";
    /**
     * The %s placeholder sits inside a single-quoted JavaScript string, so injectCss escapes the
     * CSS before formatting it in.
     */
    private static final String JS_INJECT_CSS =
            "(function() {" +
            "   var parent = document.getElementsByTagName('head').item(0);" +
            "   var style = document.createElement('style');" +
            "   style.type = 'text/css';" +
            "   style.innerHTML = '%s';" +
            "   parent.appendChild(style);" +
            "}) ()";
    /**
     * Measured in seconds and converted to milliseconds in startWatchdog.
     */
    private static final int LOAD_TIMEOUT = 60;

    public static final String JS_NAMESPACE = "app";
    /**
     * A ready-made argument for injectCss that turns off text selection and the tap highlight.
     */
    public static final String CSS_DISABLE_SELECT = "* { -webkit-user-select: none; -webkit-tap-highlight-color: rgba(0, 0, 0, 0); }";

    private State mState;
    private Handler mWatchdog;
    private WebViewClientImpl mWebViewClient;
    private Callback mCallback;
    private ConnectivityManager mConnectivityManager;
    private String mAppCachePath;
    private String mRequestedUrl;
    private boolean mBackRequested;

    public CustomWebView(Context context)
    {
        super(context);
        init();
    }

    /**
     * If there is no active network, the result is false. Relies on init having fetched the
     * ConnectivityManager.
     */
    public boolean isActiveNetworkConnected()
    {
        NetworkInfo activeNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo == null ? false : activeNetworkInfo.isConnected();
    }

    @Override
    public void stopLoading()
    {
        // Stopping the load also cancels any pending timeout, so a manual stop is never reported
        // later as "Timeout".
        super.stopLoading();
        stopWatchdog();
    }

    private void init()
    {
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Context context = getContext();
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);

        // The directory is created once under the app's files directory. If mkdirs fails, the
        // failure goes unnoticed here, and deleteAllFiles later reports it through its exception
        // handler.
        mAppCachePath = context.getFilesDir().getAbsolutePath() + File.separator + APP_CACHE_DIRECTORY;
        File file = new File(mAppCachePath);

        if (!file.exists()) {
            file.mkdirs();
        }

        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDatabaseEnabled(true);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        // Remote debugging of page contents is switched on only for builds flagged debuggable.
        if (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        setWebViewClient(mWebViewClient = new WebViewClientImpl());

        addJavascriptInterface(new JavascriptMessageHandler(), JS_NAMESPACE);

        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Appends " name/version" to the current agent. For example, "Mozilla/5.0 ..." with "Shop" and
     * version 1.2 becomes "Mozilla/5.0 ... Shop/1.2". If the package lookup fails, only " Shop" is
     * appended.
     */
    public void appendUserAgentName(String string) {
        String userAgent = getSettings().getUserAgentString();
        userAgent += " " + string;
        try {
            userAgent += "/" + getContext().getPackageManager().getPackageInfo(
                    getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        setUserAgentString(userAgent);
    }

    public void setUserAgentString(String string) {
        getSettings().setUserAgentString(string);
    }

    /**
     * Zoom support is always on. Only pinch zooming is toggled, and the on-screen zoom buttons
     * stay hidden either way.
     */
    public void setEnableZoom(boolean enable)
    {
        WebSettings settings = getSettings();

        settings.setBuiltInZoomControls(enable);
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(true);
    }

    @Override
    public void goBack()
    {
        // The flag makes onPageStarted skip its network check and watchdog, and makes the next
        // onLoadResource skip its page-loaded report. Clearing the requested URL means no resource
        // can be mistaken for the main document.
        mBackRequested = true;
        mRequestedUrl = null;
        super.goBack();
    }

    public void injectCss(String css)
    {
        evaluateJavascript(String.format(JS_INJECT_CSS, StringEscapeUtils.escapeJavaScript(css)));
    }

    /**
     * The overload below takes care of switching to the main thread.
     */
    public void evaluateJavascript(String script)
    {
        evaluateJavascript(script, null);
    }

    @Override
    public void evaluateJavascript(final String script, final ValueCallback<String> callback)
    {
        // WebView calls must run on the main thread, so calls from other threads re-post
        // themselves there and return immediately.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // if we are not in the main looper thread then post the call to it first
            new Handler(Looper.getMainLooper()).post(
                    new Runnable() {
                        @Override
                        public void run() {
                    evaluateJavascript(script, callback);
                }
            });
            return;
        }

        if (callback != null) {
            // unescape javascript string response
            super.evaluateJavascript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String response) {
                    if (response != null) {
                        // remove first and last double quotes
                        response = response.replaceAll("(^\")|(\"$)", "");
                        // convert unicode escapes
                        response = StringEscapeUtils.unescapeJava(response);
                    }
                    callback.onReceiveValue(response);
                }
            });
        } else {
            super.evaluateJavascript(script, callback);
        }
    }

    /**
     * Each directory is cleaned in its own try, so a failure on the cache directory still lets the
     * second directory be cleared. Only contents are removed; the directories themselves remain.
     */
    public void deleteAllFiles()
    {
        File file;

        try {
            file = new File(mAppCachePath);
            FileUtils.cleanDirectory(file);
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            file = new File(getContext().getApplicationInfo().dataDir + File.separator + "app_webview");

            if (file.exists()) {
                FileUtils.cleanDirectory(file);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Reports a timeout error if the page is still loading after LOAD_TIMEOUT seconds.
    private void startWatchdog()
    {
        stopWatchdog();
        // The Handler binds to the calling thread's looper, so the timeout runs on the thread that
        // started the load.
        mWatchdog = new Handler();
        mWatchdog.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Progress below 100 means the page never finished. The timeout goes through the
                // client so it follows the same path as a real error, with code 0 and the URL that
                // was requested.
                if (getProgress() < 100) {
                    stopLoading();
                    mWebViewClient.onReceivedError(CustomWebView.this,
                            0, "Timeout", mRequestedUrl);
                }
            }
        }, TimeUnit.SECONDS.toMillis(LOAD_TIMEOUT));
    }

    private void stopWatchdog()
    {
        if (mWatchdog != null) {
            mWatchdog.removeCallbacksAndMessages(null);
        }

        mWatchdog = null;
    }

    /**
     * When no callback is set, the result is false, so the WebView loads the URL itself.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        if (mCallback != null) {
            return mCallback.shouldOverrideUrlLoading(view, url);
        } else {
            return false;
        }
    }

    protected void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        if (mBackRequested) {
            return;
        }

        // Only file URLs may load while offline. Any other scheme fails at once with code 0
        // instead of waiting for the timeout.
        if (!"file".equals(Uri.parse(url).getScheme()) && !isActiveNetworkConnected()) {
            onReceivedError(this, 0, "No internet connection", url);
            return;
        }

        mRequestedUrl = url;
        mState = State.LOADING;

        if (mCallback != null) {
            mCallback.onPageStarted(this, url, favicon);
        }

        startWatchdog();
    }

    /**
     * Receiving this event while still LOADING means no subresource was seen. The URL below never
     * equals the requested URL, so it forces the page-loaded report before the page-finished
     * report.
     */
    protected void onPageFinished(WebView view, String url)
    {
        // A failed load keeps its ERROR state and reports no finished page; a back navigation
        // away from it is reported.
        if (mState == State.ERROR && !mBackRequested) {
            return;
        }

        if (mState == State.LOADING) {
            onLoadResource(view, "dummy_asset_url");
        }

        mBackRequested = false;

        try {
            // Cookie sync failures are printed and ignored, so the finished report still goes out.
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            e.printStackTrace();
        }

        mState = State.LOADED_WITH_RESOURCES;

        if (mCallback != null) {
            mCallback.onPageFinished(this, url);
        }
    }
    /**
     * Events arriving while not LOADING are ignored, as are events for the main document itself.
     * For example, after a request for a.html, a load of a.html is ignored, but the following
     * style.css stops the watchdog and reports a.html as loaded.
     */
    public void onLoadResource(WebView view, String url)
    {
        String requestedUrl = mRequestedUrl;

        if (mState != State.LOADING || url.equals(requestedUrl)) {
            return;
        }

        // The first resource other than the requested url means the main
        // html document has been loaded.

        stopWatchdog();

        // During a back navigation the flag is consumed here, so that load is never reported as
        // LOADED.
        if (mBackRequested) {
            mBackRequested = false;
            return;
        }

        mState = State.LOADED;

        if (mCallback != null) {
            mCallback.onPageHtmlFinished(this, requestedUrl);
        }
    }

    /**
     * Clearing the requested URL and stopping the watchdog ensures a timeout cannot report a
     * second error for the same load.
     */
    protected void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        mState = State.ERROR;
        mRequestedUrl = null;

        stopWatchdog();

        if (mCallback != null) {
            mCallback.onReceivedError(this, errorCode, description, failingUrl);
        }
    }

    /**
     * The result is false unless a callback exists and accepts the new window.
     */
    protected boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg)
    {
        boolean newWindowCreated =
                (mCallback != null) && mCallback.onCreateWindow(this, isDialog, isUserGesture, resultMsg);

        if (newWindowCreated) {
            return true;
        } else {
            return false;
        }
    }

    public State getState()
    {
        return mState;
    }

    public void setCallback(Callback callback)
    {
        mCallback = callback;
    }
}
