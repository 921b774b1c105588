/*
 * Robolectric tests that run MainActivity by calling its WebView and Chrome clients as the browser
 * engine would, and by playing the system's part through shadows. Every test starts from
 * newProcess(), which resets static state so the splash, token sending, FileProvider paths and
 * Firebase behave as on a fresh start. setUp then builds and resumes an activity from a launcher
 * intent. The static helpers launcherIntent, newProcess and loadPage are also used by the push,
 * upload and picture tests, so changing them changes those tests too.
 */
package com.calmedex.app;

import static com.selnetro.framework.web.ActivityNavigationWebActivityTest.post;
import static com.selnetro.framework.web.ActivityNavigationWebActivityTest.webView;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.FileProvider;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.selnetro.framework.R;
import com.selnetro.framework.ui.SplashHelper;
import com.selnetro.framework.ui.YouTubeTest;
import com.selnetro.framework.web.CustomWebView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The launcher start is expected to load exactly this string, and its host counts as the app's
     * own; paths are appended to it, as in ROOT_URL + "news", so it must keep its trailing slash.
     */
    static final String ROOT_URL = "https://www.example.com/";

    /** MainActivity as the app joins it, recording what the page posts to it. */
    public static class RecordingMainActivity extends MainActivity {
        /**
         * Messages are kept in arrival order, one entry per parsed post.
         */
        final List<JSONObject> mMessages = new ArrayList<>();

        @Override
        public void onJavascriptMessage(JSONObject message) {
            mMessages.add(message);
        }
    }

    /**
     * The tests expect an intent with ACTION_MAIN and CATEGORY_LAUNCHER to load ROOT_URL and show
     * the splash.
     */
    public static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /**
     * What a new process has: no splash shown yet, no token sent, no FileProvider paths of
     * another test's folders, Firebase started.
     */
    public static void newProcess() throws Exception {
        setStatic(SplashHelper.class, "sSplashShown", false);
        setStatic(BaseWebViewActivity.class, "sFcmTokenSent", false);
        setStatic(FileProvider.class, "sCache", new HashMap<>());
        // Clearing the FirebaseApp instances first lets the provider set-up below create a new
        // default app instead of finding the previous test's app.
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class,
                "com.calmedex.app.firebaseinitprovider");
    }

    /**
     * getDeclaredField finds only fields declared on the given class itself, not inherited ones,
     * and a renamed field makes it throw NoSuchFieldException. setAccessible lets private fields
     * be written, and the null target works because the field is static.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Returns the client the activity installed on its WebView, so tests can call its callbacks
     * directly.
     */
    static WebViewClient client(Activity activity) {
        return shadowOf(webView(activity)).getWebViewClient();
    }

    /** Plays the browser engine: a page that starts and finishes. */
    static void loadPage(Activity activity, String url) {
        WebView view = webView(activity);
        client(activity).onPageStarted(view, url, null);
        client(activity).onPageFinished(view, url);
        // Advancing the main looper's clock by one second also runs work that the two callbacks
        // scheduled with a delay of up to that long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;

    @Before
    public void setUp() throws Exception {
        newProcess();
        // setup() takes the activity through create, start, postCreate, resume and visible, so the
        // first load and the splash have already happened when a test starts.
        mController = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup();
        mActivity = mController.get();
        // the permission request
        shadowOf(mActivity).clearNextStartedActivities();
    }

    /**
     * Returns View.VISIBLE or View.GONE, which is how the tests tell whether the retry screen is
     * shown.
     */
    private int retryVisibility() {
        return mActivity.findViewById(R.id.webview_retry_layout).getVisibility();
    }

    @Test
    public void launcherStartLoadsTheRootUrlAndShowsTheSplash() {
        assertEquals(ROOT_URL, shadowOf(webView(mActivity)).getLastLoadedUrl());
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());

        // The splash stays up while the first page loads and goes away once that page finishes.
        loadPage(mActivity, ROOT_URL);
        assertFalse(splash.isShowing());
    }

    @Test
    public void permissionsAreAskedForWhileAnyIsMissing() throws Exception {
        String[] permissions = {
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        };
        // The permissions must be requested in exactly this order, since assertArrayEquals
        // compares position by position.
        assertArrayEquals(permissions,
                shadowOf(mActivity).getLastRequestedPermission().requestedPermissions);

        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(permissions);
        // Granting alone is not enough; a new activity in a fresh process has to be built to see
        // whether it asks again.
        newProcess();
        MainActivity granted = Robolectric.buildActivity(MainActivity.class, launcherIntent())
                .setup().get();

        assertNull(shadowOf(granted).getLastRequestedPermission());
    }

    @Test
    public void linksOnTheRootHostStayPdfsOpenAViewerAndOthersOpenElsewhere() {
        WebView view = webView(mActivity);
        // Returning false lets the WebView load the link itself, so no intent is started.
        assertFalse(client(mActivity).shouldOverrideUrlLoading(view, ROOT_URL + "news"));
        assertNull(shadowOf(mActivity).getNextStartedActivity());

        // Returning true means the activity handled the link, here by starting ACTION_VIEW for
        // another app.
        assertTrue(client(mActivity).shouldOverrideUrlLoading(view, "https://other.org/page"));
        Intent external = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals(Uri.parse("https://other.org/page"), external.getData());

        String pdf = ROOT_URL + "leaflet.pdf";
        // A PDF on the root host is still taken out of the WebView and sent to a viewer with the
        // type application/pdf.
        assertTrue(client(mActivity).shouldOverrideUrlLoading(view, pdf));
        Intent viewer = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(Uri.parse(pdf), viewer.getData());
        assertEquals("application/pdf", viewer.getType());

        // No PDF viewer installed, only a browser
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // checkActivities(true) makes the shadow fail to start intents that no installed activity
        // resolves. With only an https browser installed, the typed PDF intent has no handler, so
        // the activity falls back to a plain view intent without a type.
        YouTubeTest.install("org.example.browser", "https");
        assertTrue(client(mActivity).shouldOverrideUrlLoading(view, pdf));
        Intent fallback = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Uri.parse(pdf), fallback.getData());
        assertNull(fallback.getType());
    }

    @Test
    public void anErrorShowsRetryAtOnceAndRetrySwipeAndResumeReload() {
        Dialog splash = ShadowDialog.getLatestDialog();
        CustomWebView view = webView(mActivity);
        // -2 is WebViewClient.ERROR_HOST_LOOKUP; the retry screen must appear without waiting for
        // onPageFinished.
        client(mActivity).onReceivedError(view, -2, "Host lookup", ROOT_URL);
        // Runs the tasks the error posted, including hiding the splash.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, retryVisibility());
        assertFalse(splash.isShowing());

        // Retry both reloads the page and hides the retry screen again.
        mActivity.findViewById(R.id.webview_retry_button).performClick();
        assertEquals(1, shadowOf(view).getReloadInvocations());
        assertEquals(View.GONE, retryVisibility());

        // The swipe refresh counts as a second reload; the counts here add up across the test.
        mActivity.onRefresh();
        assertEquals(2, shadowOf(view).getReloadInvocations());

        // Resuming reloads only while the last load failed
        loadPage(mActivity, ROOT_URL);
        // After a successful load, pause and resume leave the reload count at 2.
        mController.pause().resume();
        assertEquals(2, shadowOf(view).getReloadInvocations());
        client(mActivity).onReceivedError(view, -2, "Host lookup", ROOT_URL);
        mController.pause().resume();
        // After another error, resuming reloads, which brings the count to 3.
        assertEquals(3, shadowOf(view).getReloadInvocations());
    }

    @Test
    public void backWalksTheHistoryThenCloses() {
        CustomWebView view = webView(mActivity);
        loadPage(mActivity, ROOT_URL);
        // The shadow does not keep a real history, so the test states that a back step exists.
        shadowOf(view).setCanGoBack(true);

        // With history, back steps back in the WebView instead of finishing the activity.
        mActivity.onBackPressed();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(mActivity.isFinishing());

        // The engine shows the previous page; later pages load as any other
        loadPage(mActivity, ROOT_URL);
        // A load that starts after the back step still moves the view to LOADING.
        client(mActivity).onPageStarted(view, ROOT_URL + "news", null);
        assertEquals(CustomWebView.State.LOADING, view.getState());
        // Offline, only file urls load
        shadowOf(mActivity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        client(mActivity).onPageStarted(view, ROOT_URL + "help", null);
        // An http page that starts loading while offline shows the retry screen.
        assertEquals(View.VISIBLE, retryVisibility());
        client(mActivity).onPageStarted(view, "file:///android_asset/offline.html", null);
        assertEquals(CustomWebView.State.LOADING, view.getState());

        // The toolbar's up arrow does the same
        mActivity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(2, shadowOf(view).getGoBackInvocations());

        shadowOf(view).setCanGoBack(false);
        mActivity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // Once no history is left, the up arrow finishes the activity.
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void backOnTheSplashClosesTheApp() {
        // Cancelling the splash dialog stands for pressing back while it shows.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void alertsShowAsToastsAndGeolocationIsAllowedForThePagesOwnOriginOnly() {
        WebChromeClient chrome = shadowOf(webView(mActivity)).getWebChromeClient();
        // A one-element array, so the lambda can record what it was told.
        boolean[] confirmed = new boolean[1];
        // The JsResult's receiver records whether the alert was confirmed; an alert shown only as
        // a toast must still confirm it, or the page would keep waiting.
        JsResult result = new JsResult(r -> confirmed[0] = r.getResult());
        assertTrue(chrome.onJsAlert(webView(mActivity), ROOT_URL, "Saved", result));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertTrue(confirmed[0]);

        List<Boolean> allowed = new ArrayList<>();
        // Only an origin matching ROOT_URL in both scheme and host is allowed: https on another
        // host and http on the same host are both refused.
        for (String origin : new String[] {
                "https://www.example.com", "https://other.org", "http://www.example.com" }) {
            chrome.onGeolocationPermissionsShowPrompt(origin,
                    (o, allow, retain) -> allowed.add(allow));
        }
        assertEquals(List.of(true, false, false), allowed);
    }

    @Test
    public void pageMessagesReachTheActivityAsJson() throws Exception {
        // setUp already built a plain MainActivity, so the process is reset before the recording
        // subclass is built.
        newProcess();
        RecordingMainActivity activity = Robolectric.buildActivity(RecordingMainActivity.class,
                launcherIntent()).setup().get();
        // Stands for the page posting a message through the activity's JavaScript bridge.
        post(webView(activity), "{\"a\":1}");
        post(webView(activity), "not json");

        // The text that is not JSON is dropped without reaching onJavascriptMessage, so only one
        // message is recorded.
        assertEquals(1, activity.mMessages.size());
        assertEquals(1, activity.mMessages.get(0).getInt("a"));
    }
}
