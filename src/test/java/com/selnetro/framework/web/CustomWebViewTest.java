/*
 * Robolectric tests for CustomWebView, which tracks page load state from WebViewClient events and
 * reports each step to a Callback. setUp installs a dynamic proxy as the callback, recording each
 * method name with one argument, and keeps the view's client so tests can replay engine events.
 * The tests cover load states and their callbacks, the 60-second load timeout, JavaScript answer
 * unescaping and CSS escaping, settings, clearing the cache folders, and refusing certificate
 * errors.
 */
package com.selnetro.framework.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.webkit.SslErrorHandler;
import android.webkit.WebViewClient;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomWebViewTest {

    private static final String URL = "https://www.example.com/";

    private final List<String> mEvents = new ArrayList<>();
    private Context mContext;
    private CustomWebView mView;
    private WebViewClient mClient;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        mView = new CustomWebView(mContext);
        // Records each event that the view hands its callback, with its url or error
        mView.setCallback((CustomWebView.Callback) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] { CustomWebView.Callback.class },
                (proxy, method, args) -> {
                    // Callbacks with more than three arguments log index 2, the error description
                    // such as "Host lookup"; shorter ones log index 1, the URL.
                    mEvents.add(method.getName() + " " + args[args.length > 3 ? 2 : 1]);
                    return false;
                }));
        mClient = shadowOf(mView).getWebViewClient();
    }

    @Test
    public void loadStatesFollowThePage() {
        mClient.onPageStarted(mView, URL, null);
        assertEquals(CustomWebView.State.LOADING, mView.getState());

        // A resource load at the page's own URL leaves LOADING; one at another URL moves to LOADED
        // and fires onPageHtmlFinished.
        mClient.onLoadResource(mView, URL);
        assertEquals(CustomWebView.State.LOADING, mView.getState());
        mClient.onLoadResource(mView, URL + "style.css");
        assertEquals(CustomWebView.State.LOADED, mView.getState());

        // onPageFinished then gives LOADED_WITH_RESOURCES, and a later error switches the state to
        // ERROR.
        mClient.onPageFinished(mView, URL);
        assertEquals(CustomWebView.State.LOADED_WITH_RESOURCES, mView.getState());

        mClient.onReceivedError(mView, -2, "Host lookup", URL);
        assertEquals(CustomWebView.State.ERROR, mView.getState());
        assertEquals(List.of("onPageStarted " + URL, "onPageHtmlFinished " + URL,
                "onPageFinished " + URL, "onReceivedError Host lookup"), mEvents);
    }

    @Test
    public void aLoadStillRunningAfterSixtySecondsFailsAsTimeout() {
        mClient.onPageStarted(mView, URL, null);
        // At 59 s the page is still LOADING; one more second reaches 60 s, and the view fails with
        // the description "Timeout", the event recorded after onPageStarted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(CustomWebView.State.LOADING, mView.getState());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(CustomWebView.State.ERROR, mView.getState());
        assertEquals("onReceivedError Timeout", mEvents.get(1));
    }

    @Test
    public void javascriptAnswersAreUnquotedAndUnescaped() {
        List<String> answers = new ArrayList<>();
        mView.evaluateJavascript("document.title", answers::add);
        shadowOf(mView).getLastEvaluatedJavascriptCallback()
                .onReceiveValue("\"Caf\\u00e9 \\\"Nord\\\"\"");
        assertEquals(List.of("Caf\u00e9 \"Nord\""), answers);

        // The CSS is embedded in a single-quoted JavaScript string, so ' becomes \' and the
        // newline becomes \n.
        mView.injectCss("a[title='x'] { }\n");
        assertTrue(shadowOf(mView).getLastEvaluatedJavascript()
                .contains("style.innerHTML = 'a[title=\\'x\\'] { }\\n'"));
    }

    @Test
    public void settingsUserAgentAndZoom() {
        String userAgent = mView.getSettings().getUserAgentString();
        mView.appendUserAgentName("CalmedexApp");
        // The name is appended after a space, followed by a slash and a version.
        assertEquals(userAgent + " CalmedexApp/1.0.2", mView.getSettings().getUserAgentString());

        // Zoom turns on the built-in controls but keeps the on-screen ones hidden.
        mView.setEnableZoom(true);
        assertTrue(mView.getSettings().getBuiltInZoomControls());
        assertFalse(mView.getSettings().getDisplayZoomControls());
    }

    @Test
    public void deleteAllFilesEmptiesTheCacheFolders() throws Exception {
        File cache = new File(mContext.getFilesDir(), "html5_cache");
        File webview = new File(mContext.getApplicationInfo().dataDir, "app_webview");
        webview.mkdirs();
        new File(cache, "page.html").createNewFile();
        new File(webview, "Cookies").createNewFile();

        // Both folders must still exist afterwards, since list() returns null for a missing
        // directory.
        mView.deleteAllFiles();

        assertEquals(0, cache.list().length);
        assertEquals(0, webview.list().length);
    }

    @Test
    public void certificateErrorsAreRefused() {
        boolean[] canceled = new boolean[1];
        // The handler only records cancel; the view is expected to cancel even when given a null
        // SslError.
        mClient.onReceivedSslError(mView, new SslErrorHandler() {
            @Override
            public void cancel() {
                canceled[0] = true;
            }
        }, null);

        assertTrue(canceled[0]);
    }
}
