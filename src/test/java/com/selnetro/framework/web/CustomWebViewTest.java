package com.selnetro.framework.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Message;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomWebViewTest {

    private static final String URL = "https://www.example.com/";

    /** The events that the view hands its callback, one line each. */
    private final List<String> mEvents = new ArrayList<>();
    private Context mContext;
    private CustomWebView mView;
    private WebViewClient mClient;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        mView = new CustomWebView(mContext);
        mView.setCallback(new CustomWebView.Callback() {
            @Override
            public boolean onCreateWindow(CustomWebView view, boolean isDialog,
                    boolean isUserGesture, Message resultMsg) {
                return false;
            }

            @Override
            public void onJavascriptMessage(JSONObject message) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public void onPageStarted(CustomWebView view, String url, Bitmap favicon) {
                mEvents.add("started " + url);
            }

            @Override
            public void onPageFinished(CustomWebView view, String url) {
                mEvents.add("finished " + url);
            }

            @Override
            public void onPageHtmlFinished(CustomWebView view, String url) {
                mEvents.add("html " + url);
            }

            @Override
            public void onReceivedError(CustomWebView view, int errorCode, String description,
                    String failingUrl) {
                mEvents.add("error " + description + " " + failingUrl);
            }
        });
        mClient = shadowOf(mView).getWebViewClient();
    }

    @Test
    public void loadStatesFollowThePage() {
        mClient.onPageStarted(mView, URL, null);
        assertEquals(CustomWebView.State.LOADING, mView.getState());

        mClient.onLoadResource(mView, URL);
        assertEquals(CustomWebView.State.LOADING, mView.getState());
        mClient.onLoadResource(mView, URL + "style.css");
        assertEquals(CustomWebView.State.LOADED, mView.getState());

        mClient.onPageFinished(mView, URL);
        assertEquals(CustomWebView.State.LOADED_WITH_RESOURCES, mView.getState());

        mClient.onReceivedError(mView, -2, "Host lookup", URL);
        assertEquals(CustomWebView.State.ERROR, mView.getState());
        assertEquals(List.of("started " + URL, "html " + URL, "finished " + URL,
                "error Host lookup " + URL), mEvents);
    }

    @Test
    public void aLoadStillRunningAfterSixtySecondsFailsAsTimeout() {
        mClient.onPageStarted(mView, URL, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(CustomWebView.State.LOADING, mView.getState());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(CustomWebView.State.ERROR, mView.getState());
        assertEquals("error Timeout " + URL, mEvents.get(1));
    }

    @Test
    public void withNoNetworkOnlyFileUrlsLoad() {
        ConnectivityManager connectivity = (ConnectivityManager)
                mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);

        mClient.onPageStarted(mView, URL, null);
        assertEquals(List.of("error No internet connection " + URL), mEvents);

        mClient.onPageStarted(mView, "file:///android_asset/offline.html", null);
        assertEquals(CustomWebView.State.LOADING, mView.getState());
    }

    @Test
    public void javascriptAnswersAreUnquotedAndUnescaped() {
        List<String> answers = new ArrayList<>();
        mView.evaluateJavascript("document.title", answers::add);
        shadowOf(mView).getLastEvaluatedJavascriptCallback()
                .onReceiveValue("\"Caf\\u00e9 \\\"Nord\\\"\"");
        assertEquals(List.of("Caf\u00e9 \"Nord\""), answers);

        mView.injectCss(CustomWebView.CSS_DISABLE_SELECT);
        assertTrue(shadowOf(mView).getLastEvaluatedJavascript()
                .contains("style.innerHTML = '" + CustomWebView.CSS_DISABLE_SELECT + "'"));
    }

    @Test
    public void settingsUserAgentAndZoom() {
        String userAgent = mView.getSettings().getUserAgentString();
        mView.appendUserAgentName("CalmedexApp");
        assertEquals(userAgent + " CalmedexApp/1.0.2", mView.getSettings().getUserAgentString());

        mView.setEnableZoom(true);
        assertTrue(mView.getSettings().getBuiltInZoomControls());
        assertFalse(mView.getSettings().getDisplayZoomControls());
        assertTrue(mView.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void deleteAllFilesEmptiesTheCacheFolders() throws Exception {
        File cache = new File(mContext.getFilesDir(), "html5_cache");
        File webview = new File(mContext.getApplicationInfo().dataDir, "app_webview");
        webview.mkdirs();
        assertTrue(new File(cache, "page.html").createNewFile());
        assertTrue(new File(webview, "Cookies").createNewFile());

        mView.deleteAllFiles();

        assertEquals(0, cache.list().length);
        assertEquals(0, webview.list().length);
    }

    @Test
    public void certificateErrorsAreRefused() {
        boolean[] canceled = new boolean[1];
        mClient.onReceivedSslError(mView, new SslErrorHandler() {
            @Override
            public void cancel() {
                canceled[0] = true;
            }
        }, null);

        assertTrue(canceled[0]);
    }
}
