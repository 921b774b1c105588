/*
 * Hosts a CustomWebView inside a swipe-to-refresh container and loads a start URL, taken from an
 * intent extra or, failing that, from application manifest meta-data. Page callbacks from the web
 * view drive the UI: a progress bar that appears only after a delay, a retry layout shown on load
 * errors, and an up button tied to web history. A chrome client turns JavaScript alerts into
 * toasts and grants geolocation only to the start URL's origin. It also handles file uploads by
 * storing the page's pending ValueCallback and answering it in onPictureComplete, with a result
 * from either a system file chooser or PictureHelper. onCreate must build the views before onStart
 * and onResume use mWebView.
 */
package com.selnetro.framework.web;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selnetro.deprecated.picture.PictureHelper;
import com.selnetro.deprecated.picture.PictureOptions;
import com.selnetro.framework.R;
import com.selnetro.framework.ui.UiUtils;

import java.util.Arrays;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Registers itself as the web view callback, the retry-button click listener, the swipe refresh
 * listener and the PictureHelper callback, so all of these events meet in this one class and share
 * its fields.
 */
public class CustomWebViewActivity extends AppCompatActivity
        implements CustomWebView.Callback, View.OnClickListener, 
                   SwipeRefreshLayout.OnRefreshListener, PictureHelper.Callback {
    
    /**
     * getUrl checks this extra first, before the manifest fallback.
     */
    public static final String EXTRA_URL = 
            "com.selnetro.framework.hybrid.EXTRA_URL";
    
    /**
     * Meta-data name whose string value getManifestRootUrl returns as the fallback start URL.
     */
    public static final String MANIFEST_ROOT_URL_KEY = "com.selnetro.framework.rootUrl";
    
    // allow subclasses / app code define here for now
    public static long sDelayProgressActionBar = 500;
    
    /**
     * onActivityResult takes the returned data only for this code.
     */
    private static final int FILE_SELECT_REQUEST_CODE = 0;
    
    protected CustomWebView mWebView;
    protected String mUrl;
    protected ProgressBar mProgress;
    protected SwipeRefreshLayout mWebViewContainer;
    /**
     * Set by startProgressTimer and cleared by stopProgressTimer, so it stays non-null after the
     * delayed show has already run, until something stops it.
     */
    protected Handler mShowProgressTimer;
    /**
     * Made visible on load errors and hidden on retry or page start, only while
     * mEnableRetryMessage is true.
     */
    protected View mRetry;
    protected boolean mEnableRetryMessage = true;
    /**
     * Milliseconds, set through setRefreshTimeoutSeconds; zero or less turns off the refresh check
     * in onResume.
     */
    protected long mRefreshTimeout;
    /**
     * Time of the last reload in milliseconds; zero means none has been recorded yet.
     */
    protected long mRefreshTimestamp;
    protected boolean mShowBackButton;
    /**
     * Pending answers for the page's file input; onPictureComplete calls one of them once and then
     * clears it.
     */
    private ValueCallback<Uri[]> mUploadMultipleUriCallback;
    private ValueCallback<Uri> mUploadSingleUriCallback;
    
    /**
     * Static, so it is shared by every instance; a null value is read again from the package on
     * each call.
     */
    private static String sManifestRootUrl;
    
    /**
     * Reads the application's meta-data bundle and caches the string under MANIFEST_ROOT_URL_KEY;
     * a missing package, a missing bundle or a missing key leaves null, which is returned.
     */
    protected String getManifestRootUrl() {
        if (null == sManifestRootUrl) {            
            try {
                PackageManager pm = getPackageManager();
                ApplicationInfo ai = pm.getApplicationInfo(getPackageName(), 
                        PackageManager.GET_META_DATA);
                
                Bundle bundle = ai.metaData;
                if (null != bundle) {
                    sManifestRootUrl = bundle.getString(MANIFEST_ROOT_URL_KEY, null);
                } 
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } 
        
        return sManifestRootUrl;
    }
    
    protected boolean currentUrlIsManifestRootUrl() {
        String manifestRootUrl = getManifestRootUrl();
        if (null == manifestRootUrl) {
            return false;
        } else {
            // Plain string equality, so two forms of the same address (for example with and
            // without a trailing slash) count as different.
            return manifestRootUrl.equals(getUrl());
        }
    }
    
    protected boolean urlHasManifestRootUrlHost(String url) {
        // Compares only the host parts, so scheme, port and path have no effect on the result.
        return Uri.parse(url).getHost().equals(
                Uri.parse(getManifestRootUrl()).getHost());
    }
    
    /** Subclasses can override to use its own WebView (sub)class. */
    protected CustomWebView createWebView() {
        CustomWebView webView = new CustomWebView(this);
        // Sends even the default instance through initWebView, so an override of that hook also
        // applies when createWebView is not overridden.
        initWebView(webView);
        return webView;
    }
    
    protected int getLayoutId() {
        return R.layout.activity_web_view;
    }
    
    /**
     * Subclasses overriding this hook drop the geolocation setting unless they call super.
     */
    protected void initWebView(CustomWebView webView) {
        // geolocation
        webView.getSettings().setGeolocationEnabled(true);
    }
    
    protected void setSwipeRefreshLayoutColorSchemeResources(int... colorResIds) {
        mWebViewContainer.setColorSchemeResources(colorResIds);
    }
    
    protected void setProgressBarColor(int color) {
        // SRC_IN paints the indeterminate drawable in the given color and keeps its alpha, which
        // tints the spinner.
        mProgress.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
    
    // Background color shown on loading and loaded pages.
    public void setBackgroundColor(int color) {
        // The same color goes on all three layers so nothing of another color shows around or
        // behind the page while it loads.
        getWebView().setBackgroundColor(color);
        mWebViewContainer.setBackgroundColor(color);
        findViewById(android.R.id.content).setBackgroundColor(color);
    }
    
    protected void disableSwipeToRefresh() {
        // With Integer.MAX_VALUE as the pull distance the gesture can never reach the threshold,
        // so onRefresh is not triggered by swiping.
        mWebViewContainer.setDistanceToTriggerSync(Integer.MAX_VALUE);
    }
    
    /**
     * Resolution order: cached value, intent extra, manifest root. The first non-null result is
     * cached in mUrl, so later intent changes are not seen. It can still return null when neither
     * source is set.
     */
    protected String getUrl() {
        if (null == mUrl) {
            mUrl = getIntent().getStringExtra(EXTRA_URL);
        }
        
        if (null == mUrl) {
            mUrl = getManifestRootUrl();
        }
        
        return mUrl;
    }
    
    protected void reload() {
        // Hiding first cancels any pending delayed show and stops the swipe spinner before the new
        // load starts.
        hideProgress();
        mWebView.reload();
        // Restarts the window that onResume measures against mRefreshTimeout.
        mRefreshTimestamp = System.currentTimeMillis();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be inflated before any findViewById below can find the container, retry
        // views, toolbar or progress bar.
        setContentView(getLayoutId());

        mWebViewContainer = findViewById(R.id.webview_container);
        mWebViewContainer.setOnRefreshListener(this);

        mWebView = createWebView();
        // A null result from createWebView skips attaching a web view.
        if (null != mWebView) {
            mWebView.setWebChromeClient(new WebChromeClientImpl());
            mWebView.setCallback(this);
        
            // A view can have only one parent, and addView throws if the web view is already
            // attached elsewhere, so it is detached first.
            if (null != mWebView.getParent()) {
                ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            }
            
            mWebViewContainer.addView(mWebView);
        }

        mRetry = findViewById(R.id.webview_retry_layout);
        findViewById(R.id.webview_retry_button).setOnClickListener(this);
        
        // Making the toolbar the support action bar is what lets showBackButton reach it through
        // getSupportActionBar.
        setSupportActionBar(findViewById(R.id.toolbar));
        
        mProgress = findViewById(R.id.progress); 
        // Kept hidden until startProgressTimer's delay has passed during a load.
        mProgress.setVisibility(View.INVISIBLE);
        setProgressBarColor(getResources().getColor(R.color.progress));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Drops any pending show-progress runnable so it cannot run after the activity is gone.
        stopProgressTimer();
    }

    @Override
    protected void onStart() {
        super.onStart();
        
        if (null == mWebView.getUrl()) { // no url loaded or error
            String url = getUrl();
            // A null or empty start URL leaves the web view blank.
            if (null != url && !url.isEmpty()) {
                mWebView.loadUrl(url);
            }
        } else {
            // When the activity restarts with a page already loaded, the render hook runs again so
            // the up button matches the current history.
            if (mWebView.getState() == CustomWebView.State.LOADED 
                    || mWebView.getState() == CustomWebView.State.LOADED_WITH_RESOURCES) {
                onRenderCompleted();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // if no connection don't even try to load.
        if (!mWebView.isActiveNetworkConnected()) {
            return;
        }

        // Pages that failed are retried whenever the activity resumes with a connection.
        if (mWebView.getState() == CustomWebView.State.ERROR) {
            reload();
        } else if (mRefreshTimeout > 0) {
            // automatic refresh once mRefreshTimeout has elapsed since the last load
            final long now = System.currentTimeMillis();
            // The first resume only records a start time. Example: with a 60 s timeout, a resume
            // 90 s later gives 90000 > 60000 and reloads; a resume 30 s later does nothing.
            if (0 == mRefreshTimestamp) {
                mRefreshTimestamp = now;
            } else if ((now - mRefreshTimestamp) > mRefreshTimeout) {
                reload();
            }
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig); 
        
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (null != toolbar) {
            // Action bar height depends on the configuration, such as orientation, so both minimum
            // and layout height are recomputed here.
            final int actionBarHeight = UiUtils.calculateActionBarSize(this);
            toolbar.setMinimumHeight(actionBarHeight);
            ViewGroup.LayoutParams params = toolbar.getLayoutParams();
            params.height = actionBarHeight;
            toolbar.setLayoutParams(params);
        }
    }

    @Override
    public void onBackPressed() {
        // Steps back through web history first and only closes the activity when there is none
        // left.
        if (mWebView.canGoBack()) {
            goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves exactly like the system back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // reload already cancels the progress timer; the retry layout is hidden only when retry
        // messages are enabled.
        if (view.getId() == R.id.webview_retry_button) {
            reload();
            if (mEnableRetryMessage) {
                mRetry.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) { 
        // Returning false lets the web view load every URL itself.
        return false;
    }
    
    @Override
    public void onPageStarted(CustomWebView view, String url, Bitmap favicon) {
        // Posted with runOnUiThread so the view changes run on the UI thread, whatever thread
        // delivers the callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The bar shows only if this load is still running after sDelayProgressActionBar
                // ms.
                startProgressTimer();
                if (mEnableRetryMessage) {
                    mRetry.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onPageHtmlFinished(CustomWebView view, String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unlike onPageFinished, this path also runs the render hook, which may show the
                // up button.
                hideProgress();
                onRenderCompleted();
            }
        });
    }

    @Override
    public void onPageFinished(CustomWebView view, String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgress();
            }
        });
    }

    @Override
    public void onReceivedError(CustomWebView view, int errorCode, String description, 
            String failingUrl) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The retry layout is shown after the progress bar is cleared, so the spinner and
                // the retry prompt never appear together.
                hideProgress();
                
                if (mEnableRetryMessage) {
                    mRetry.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    
    protected void goBack() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            // Hides the up button once the web view reports no more history to go back to.
            showBackButton(mWebView.canGoBack());
        }
    }
    
    protected void clearHistory() {
        mWebView.clearHistory();

        // history is gone, so hide the back button
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted to the UI thread because the action bar is a view and clearHistory may be
                // called from any thread.
                showBackButton(false);
            }
        });
    }
    
    // control visibility of back button
    protected void showBackButton(boolean show) {
        // Remembers the last requested state even when there is no action bar to update.
        mShowBackButton = show;
        ActionBar actionBar = getSupportActionBar();

        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(show);
        }
    }

    protected void showProgress() {
        mProgress.setVisibility(View.VISIBLE);
    }

    protected void hideProgress() {
        stopProgressTimer();

        mProgress.setVisibility(View.GONE);
        // Also ends a swipe-triggered spinner, so every path that hides progress covers both
        // indicators.
        mWebViewContainer.setRefreshing(false);
    }

    protected void startProgressTimer() {
        // Cancels any earlier scheduled show so at most one is pending. With a delay of zero or
        // less the bar is never shown.
        stopProgressTimer();

        if (sDelayProgressActionBar > 0) {
            // A Handler made with no arguments binds to the current thread's looper; here it is
            // called from UI-thread runnables.
            mShowProgressTimer = new Handler();
    
            mShowProgressTimer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showProgress();
                }
            }, sDelayProgressActionBar);
        }
    }

    protected void stopProgressTimer() {
        if (null != mShowProgressTimer) {
            // A null token removes every pending callback and message on this handler.
            mShowProgressTimer.removeCallbacksAndMessages(null);
            mShowProgressTimer = null;
        }
    }

    protected void onRenderCompleted() {
        // Show back button if page state is stored in fragment (after #) and
        // this is not the first page loaded in the activity session.
        String fragment = Uri.parse(getUrl()).getFragment();
        if (mWebView.canGoBack() && null != fragment && !fragment.isEmpty()) {
            showBackButton(true);
        }
    }

    @Override
    public void onRefresh() {
        reload();
    }
    
    /**
     * Chrome client attached in onCreate; its methods use the activity's fields and methods
     * directly.
     */
    private class WebChromeClientImpl extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView webView, String url, String message, 
                final JsResult result) {
            Context context = webView.getContext();
            // Shows the alert text as a long toast and confirms at once, so script execution
            // continues without a dialog.
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            result.confirm();
            return true;
        }
        
        /**
         * The third argument false means the decision is not kept, so the web view asks again on
         * later requests.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, 
                GeolocationPermissions.Callback callback) {
            // auto-allow permission for the site the activity was opened with.
            callback.invoke(origin, originMatchesUrl(origin), false);
        }
        
        /**
         * True only when both scheme and host match the start URL, ignoring case; path and port
         * are ignored, so an http origin does not match an https start URL.
         */
        private boolean originMatchesUrl(String origin) {
            String url = getUrl();
            if (null == origin || null == url) {
                return false;
            }
            Uri originUri = Uri.parse(origin);
            Uri urlUri = Uri.parse(url);
            String host = urlUri.getHost();
            String scheme = urlUri.getScheme();
            return null != host && null != scheme
                    && host.equalsIgnoreCase(originUri.getHost())
                    && scheme.equalsIgnoreCase(originUri.getScheme());
        }
        
        // file upload support
        
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            // acceptType is not passed on; the three-argument overload gets null and so opens the
            // generic chooser.
            openFileChooser(uploadMsg, null, null);
        }

        protected void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, null, null);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                    String capture) {
            // Replaces any earlier pending single-URI callback; it is answered later by
            // onPictureComplete.
            mUploadSingleUriCallback = uploadMsg;

            if ("image/*".equals(acceptType)) {
                // drop / ignore: the page is answered with no file
                onPictureComplete(null);
            } else {
                try {
                    // If no activity can handle the chooser, the exception is logged and the
                    // callback stays stored.
                    startFileChooserIntent();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                    FileChooserParams fileChooserParams) {
            // Stored for onPictureComplete, which wraps the result in an array.
            mUploadMultipleUriCallback = filePathCallback;

            Vector<String> acceptTypes = new Vector<>(
                    Arrays.asList(fileChooserParams.getAcceptTypes()));

            if (acceptTypes.contains("image/*")) {
                startSelectPicture();
                // True tells the web view that filePathCallback will be called later, here through
                // the picture callbacks.
                return true;
            } else {
                try {
                    startFileChooserIntent();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Under the WebChromeClient contract, false means the app will not call
                    // filePathCallback for this request.
                    return false;
                }
            }

            return true;
        }
        
        private void startFileChooserIntent() throws ActivityNotFoundException {
            // Asks for content of any MIME type that can be opened as a stream, shown in a titled
            // chooser.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            Intent chooser = Intent.createChooser(
                    intent, getString(R.string.choose_file));
            startActivityForResult(chooser, FILE_SELECT_REQUEST_CODE);
        }

        private void startSelectPicture() {
            PictureOptions options = new PictureOptions();
            
            // A label resource of 0 means the label is a literal string held in nonLocalizedLabel,
            // so that is used instead of a resource lookup.
            final int applicationLabelRes = getApplicationInfo().labelRes;
            options.directory = ((0 == applicationLabelRes)
                    ? getApplicationInfo().nonLocalizedLabel.toString()
                    : getString(applicationLabelRes));
            
            final PictureHelper helper = new PictureHelper(CustomWebViewActivity.this, options);

            // The order matters: index 0 opens the camera, 1 the gallery, and any other choice
            // answers the page with no file.
            final String[] choice = new String[] { getString(R.string.take_picture),
                    getString(R.string.picture_gallery), getString(R.string.cancel) };

            new AlertDialog.Builder(CustomWebViewActivity.this)
                    .setItems(choice, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (0 == which) {
                                helper.getFromCamera(CustomWebViewActivity.this);                           
                            } else if (1 == which) {
                                helper.getFromGallery(CustomWebViewActivity.this);
                            } else {
                                onPictureComplete(null);
                            }
                        }
                    }).create().show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri imageUri = null;

        // Only chooser results with RESULT_OK carry a URI; any other request code or result still
        // calls onPictureComplete with null.
        if (requestCode == FILE_SELECT_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                imageUri = data.getData();
            }
        }

        onPictureComplete(imageUri);
    }
    
    @Override
    public void onPictureSuccess(PictureHelper helper, Uri hiResUri, Uri loResUri) {
        // The page receives the low-resolution URI; the high-resolution one is not used here.
        onPictureComplete(loResUri);
    }

    @Override
    public void onPictureCanceled(PictureHelper helper) {
        onPictureComplete(null);
    }

    @Override
    public void onPictureException(PictureHelper helper, Exception e) {
        // Shows the failure as a toast, then answers the page with no file so its input is not
        // left waiting.
        Toast.makeText(this, getString(R.string.error) + " - " + e.getMessage(), 
                Toast.LENGTH_LONG).show();

        onPictureComplete(null);
    }
    
    /**
     * The single-URI callback wins if both are set. Each is called once and then cleared. For the
     * array callback a null result becomes an empty array and a URI u becomes [u].
     */
    private void onPictureComplete(Uri result) {
        if (null != mUploadSingleUriCallback) {
            mUploadSingleUriCallback.onReceiveValue(result);
            mUploadSingleUriCallback = null;
        } else if (null != mUploadMultipleUriCallback) {
            mUploadMultipleUriCallback.onReceiveValue((null == result) 
                    ? new Uri[0] 
                    : new Uri[] { result });
            mUploadMultipleUriCallback = null;
        }
    }
    
    protected CustomWebView getWebView() { // helper function
        return mWebView;
    }
    
    @Override
    public boolean onCreateWindow(CustomWebView view, boolean isDialog, boolean isUserGesture, 
            Message resultMsg) {
        // False means no new window is created for the request.
        return false;
    }
    
    /**
     * Hook for subclasses; messages are ignored here.
     */
    @Override
    public void onJavascriptMessage(JSONObject message) {
        // default implementation does nothing
    }
    
    /**
     * When false, the retry layout is never shown or hidden by load events or retry clicks.
     */
    protected void setEnableRetryMessage(boolean enable) {
        mEnableRetryMessage = enable;
    }
    
    protected void setRefreshTimeoutSeconds(int timeoutSeconds) {
        // Multiplying by 1000L does the math in long, so large values cannot overflow int; 30
        // seconds becomes 30000 ms.
        mRefreshTimeout = timeoutSeconds * 1000L;
    }
    
}
