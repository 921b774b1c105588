/*
 * Tests for FcmMessagingService and for how MainActivity reacts to new tokens and to taps on
 * posted notifications. Each test resets the process and creates the service. message() builds a
 * RemoteMessage from a raw bundle, and tap() builds the same intent a notification's content
 * intent carries, so a test can act out the tap without the notification itself.
 */
package com.calmedex.app;

import static com.calmedex.app.MainActivityTest.ROOT_URL;
import static com.calmedex.app.MainActivityTest.launcherIntent;
import static com.calmedex.app.MainActivityTest.loadPage;
import static com.selnetro.framework.web.ActivityNavigationWebActivityTest.webView;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * A url on the root host, used both as a notification's target and, through its hash, as its
     * notification id.
     */
    private static final String NEWS_URL = ROOT_URL + "news";

    private Context mContext;
    private NotificationManager mNotifications;
    private FcmMessagingService mService;

    @Before
    public void setUp() throws Exception {
        MainActivityTest.newProcess();
        mContext = RuntimeEnvironment.getApplication();
        mNotifications = (NotificationManager) mContext.getSystemService(
                Context.NOTIFICATION_SERVICE);
        mService = Robolectric.setupService(FcmMessagingService.class);
    }

    /**
     * With the gcm.n keys, the message carries a notification payload with a title and a body;
     * without them it is data only. The url key is left out when url is null.
     */
    private static RemoteMessage message(String url, boolean withNotification) {
        Bundle data = new Bundle();
        if (withNotification) {
            data.putString("gcm.n.e", "1");
            data.putString("gcm.n.title", "News");
            data.putString("gcm.n.body", "A new article");
        }
        if (url != null) {
            data.putString("url", url);
        }
        return new RemoteMessage(data);
    }

    /**
     * Opens MainActivity with the url extra, as a tapped notification does.
     */
    private Intent tap(String url) {
        return new Intent(mContext, MainActivity.class).putExtra("url", url);
    }

    @Test
    public void aNewTokenReachesThePageOnceWhenItDefinesOnFcmToken() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcherIntent())
                .setup().get();
        loadPage(activity, ROOT_URL);
        ShadowWebView page = shadowOf(webView(activity));

        // A page without onFcmToken is not sent the token
        mService.onNewToken("token-1");
        // The page is first asked what type onFcmToken has, and the token is sent only if that
        // answer is "function".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("typeof(onFcmToken)", page.getLastEvaluatedJavascript());
        // evaluateJavascript returns JSON, so a string result arrives in quotes. After
        // "undefined", no call follows and the last script stays the type check.
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("\"undefined\"");
        assertEquals("typeof(onFcmToken)", page.getLastEvaluatedJavascript());

        mService.onNewToken("token-2");
        shadowOf(Looper.getMainLooper()).idle();
        // After "function", the token is passed as a single-quoted string literal.
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("\"function\"");
        assertEquals("onFcmToken('token-2');", page.getLastEvaluatedJavascript());

        // Once sent, a later page does not ask Firebase again, or it would throw here
        FirebaseApp.clearInstancesForTest();
        // Passes only if the activity does not ask Firebase for the token once it has been sent.
        loadPage(activity, NEWS_URL);
    }

    @Test
    public void aNotificationMessagePostsANotificationThatOpensItsUrl() {
        // A notification message with a url.
        mService.onMessageReceived(message(NEWS_URL, true));

        ShadowNotificationManager shadow = shadowOf(mNotifications);
        assertEquals(1, shadow.size());
        assertNotNull(mNotifications.getNotificationChannel("default"));
        // The notification uses NEWS_URL.hashCode() as its id and a null tag, so each url gets its
        // own notification.
        Notification notification = shadow.getNotification(null, NEWS_URL.hashCode());
        assertEquals("default", notification.getChannelId());
        assertEquals("News", notification.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertEquals("A new article",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        assertEquals("A new article",
                notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT));
        // The content intent opens MainActivity with the url, the same intent as tap(NEWS_URL).
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(NEWS_URL, open.getStringExtra("url"));

        // Without a url: id 0; data only: nothing
        mService.onMessageReceived(message(null, true));
        mService.onMessageReceived(message(NEWS_URL, false));
        // The data-only message posts nothing, so two notifications remain: one for NEWS_URL and
        // one with id 0 for the message without a url.
        assertEquals(2, shadow.size());
        // A notification without a url gets id 0 and opens the activity without a url extra.
        assertFalse(shadowOf(shadow.getNotification(null, 0).contentIntent).getSavedIntent()
                .hasExtra("url"));
    }

    @Test
    public void aTapLoadsOnlyHttpUrlsOnTheRootHostAndCancelsTheNotifications() {
        // Posts two notifications so the test can show that a tap cancels them all, not just its
        // own.
        mService.onMessageReceived(message(null, true));
        mService.onMessageReceived(message(NEWS_URL, true));
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, tap(NEWS_URL)).setup();
        ShadowWebView page = shadowOf(webView(controller.get()));
        // A tap on a root-host url loads that url in place of ROOT_URL.
        assertEquals(NEWS_URL, page.getLastLoadedUrl());
        assertEquals(0, shadowOf(mNotifications).size());
        // A restart does not load it again
        assertNull(controller.get().getIntent().getStringExtra("url"));

        // The running activity gets later taps
        controller.newIntent(tap("http://www.example.com/old"));
        // http is accepted as well as https, as long as the host is the root host.
        assertEquals("http://www.example.com/old", page.getLastLoadedUrl());
        // The first url has another host and the second a non-http scheme; neither loads, yet the
        // tap still cancels the notification just posted.
        for (String dropped : new String[] { "https://other.org/news", "ftp://www.example.com/f" }) {
            mService.onMessageReceived(message(dropped, true));
            controller.newIntent(tap(dropped));
            assertEquals("http://www.example.com/old", page.getLastLoadedUrl());
            assertEquals(0, shadowOf(mNotifications).size());
        }
    }
}
