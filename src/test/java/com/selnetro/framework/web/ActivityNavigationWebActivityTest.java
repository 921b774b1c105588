/*
 * Robolectric tests for ActivityNavigationWebActivity. Following a link preloads it in a separate
 * CustomWebView, held in the static field sNextWebView, and then opens a new activity that adopts
 * that view. The helpers drive it from outside. follow asks the WebViewClient to override a URL.
 * load replays a page start and a resource load. post calls postMessage on the JavaScript
 * interface registered under JS_NAMESPACE. RecordingActivity keeps the messages handed to
 * onJavascriptMessage, so tests can check which messages reach the new activity. Back-press
 * handling and the retry layout are also covered.
 */
package com.selnetro.framework.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;

import com.selnetro.framework.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityNavigationWebActivityTest {

    private static final String ROOT_URL = "https://www.example.com/";
    private static final String NEXT_URL = ROOT_URL + "next";

    /** The framework's activity, recording the messages it is handed. */
    public static class RecordingActivity extends ActivityNavigationWebActivity {
        final List<String> mMessages = new ArrayList<>();

        @Override
        public void onJavascriptMessage(JSONObject message) {
            mMessages.add(message.toString());
        }
    }

    /** The activity's CustomWebView, as its layout holds it. */
    public static CustomWebView webView(Activity activity) {
        // Returns the container's first CustomWebView child, or null when it has none.
        ViewGroup container = activity.findViewById(R.id.webview_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof CustomWebView) {
                return (CustomWebView) container.getChildAt(i);
            }
        }
        return null;
    }

    /** The WebView that preloads the followed link. */
    private static CustomWebView preloading() throws Exception {
        // The static field is read by reflection, so any activity instance's preload is found.
        Field field = ActivityNavigationWebActivity.class.getDeclaredField("sNextWebView");
        field.setAccessible(true);
        return (CustomWebView) field.get(null);
    }

    private static RecordingActivity follow(RecordingActivity activity, String url) {
        CustomWebView view = webView(activity);
        // True means the activity handles the link itself rather than loading it in its own view.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url));
        return activity;
    }

    /** Plays the engine: the page starts and its HTML finishes. */
    private static void load(CustomWebView view, String url) {
        shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
        // A resource URL different from the page URL is what marks the HTML as finished.
        shadowOf(view).getWebViewClient().onLoadResource(view, url + ".css");
    }

    /** Plays the page: app.postMessage(message). */
    public static void post(CustomWebView view, String message) throws Exception {
        Object app = shadowOf(view).getJavascriptInterface(CustomWebView.JS_NAMESPACE);
        // Called reflectively because the interface object's class is not known to the test.
        app.getClass().getMethod("postMessage", String.class).invoke(app, message);
    }

    private static RecordingActivity start(Intent intent) {
        return Robolectric.buildActivity(RecordingActivity.class, intent).setup().get();
    }

    @Test
    public void aFollowedLinkPreloadsThenOpensInANewActivityThatAdoptsTheWebView()
            throws Exception {
        // Following NEXT_URL from the root page loads it into the preloading view but starts no
        // activity yet.
        RecordingActivity first = follow(start(null), NEXT_URL);
        CustomWebView next = preloading();
        assertEquals(NEXT_URL, shadowOf(next).getLastLoadedUrl());
        assertNull(shadowOf(first).getNextStartedActivity());

        load(next, NEXT_URL);
        post(next, "{\"b\":2}");

        // The next activity is started only once the preload's HTML has finished.
        Intent intent = shadowOf(first).getNextStartedActivity();
        assertEquals(RecordingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(NEXT_URL, intent.getStringExtra(CustomWebViewActivity.EXTRA_URL));

        RecordingActivity second = start(intent);
        // The new activity adopts the same preloaded view and shows the up arrow. It receives the
        // message posted during preloading, while a further activity started from the same intent
        // receives none.
        assertSame(next, webView(second));
        assertTrue((second.getSupportActionBar().getDisplayOptions()
                & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(List.of("{\"b\":2}"), second.mMessages);
        assertEquals(List.of(), start(intent).mMessages);
    }

    @Test
    public void aReplacedPreloadsMessageIsNotReplayed() throws Exception {
        RecordingActivity first = follow(start(null), NEXT_URL);
        post(preloading(), "{\"b\":2}");
        // Following another link replaces the preload, and the message posted to the first one is
        // dropped.
        follow(first, ROOT_URL + "other");
        load(preloading(), ROOT_URL + "other");

        assertEquals(List.of(), start(shadowOf(first).getNextStartedActivity()).mMessages);
    }

    @Test
    public void backMovesTheTaskBackAtTheRootUrlAndFinishesElsewhere() {
        RecordingActivity root = start(null);
        // At the root URL, back moves the task behind others without finishing; at any other URL
        // it finishes the activity.
        root.onBackPressed();
        assertTrue(shadowOf(root).isTaskMovedToBack());
        assertFalse(root.isFinishing());

        RecordingActivity other = start(new Intent().putExtra(CustomWebViewActivity.EXTRA_URL,
                NEXT_URL));
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }

    @Test
    public void anErrorWhilePreloadingOffersOkThatOnlyHidesItAndLaterRetryReloads()
            throws Exception {
        RecordingActivity first = follow(start(null), NEXT_URL);
        CustomWebView next = preloading();
        // An error in the preloading view shows the retry layout with the button labelled OK.
        shadowOf(next).getWebViewClient().onReceivedError(next, -2, "Host lookup", NEXT_URL);

        View retry = first.findViewById(R.id.webview_retry_layout);
        Button button = first.findViewById(R.id.webview_retry_button);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(first.getString(R.string.ok), button.getText().toString());

        button.performClick();
        assertEquals(View.GONE, retry.getVisibility());
        CustomWebView own = webView(first);
        // OK only hides the layout; the activity's own view is not reloaded.
        assertEquals(0, shadowOf(own).getReloadInvocations());

        // The activity's own page fails later: Retry reloads it
        shadowOf(own).getWebViewClient().onReceivedError(own, -2, "Host lookup", ROOT_URL);
        // An error in the activity's own view relabels the button Retry, and a click reloads that
        // view once.
        assertEquals(first.getString(R.string.retry), button.getText().toString());
        button.performClick();
        assertEquals(1, shadowOf(own).getReloadInvocations());
    }
}
