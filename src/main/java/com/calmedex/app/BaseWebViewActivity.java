/*
 * Shows the site from the manifest root URL in a WebView, keeping links to that host inside and
 * sending other links, and same-host PDF links, to other apps through ACTION_VIEW intents. It also
 * passes the push messaging token to the page's script. Tokens arrive two ways: after each page
 * load, until one has been delivered, it asks FirebaseMessaging for the current token; and a local
 * broadcast from FcmMessagingService carries each new token. Both paths end in onFcmToken, which
 * calls the page only if the page defines an onFcmToken function.
 */
package com.calmedex.app;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.selnetro.framework.web.CustomWebView;
import com.selnetro.framework.web.CustomWebViewActivity;

public class BaseWebViewActivity extends CustomWebViewActivity
{
    /**
     * Set in onCreate before any page loads; isContentUrl compares each link's host against it
     * exactly.
     */
    private String mContentHost;
    private BroadcastReceiver mTokenReceiver;
    /**
     * Static, so it is shared by every instance for the life of the process; it turns true only
     * once a page has actually received the token.
     */
    private static boolean sFcmTokenSent = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setTitle(R.string.app_name);

        Uri rootUrl = Uri.parse(getManifestRootUrl());
        mContentHost = rootUrl.getHost();

        mTokenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String token = intent.getStringExtra("token");
                onFcmToken(token);
            }
        };

        // Listens for the action FcmMessagingService.onNewToken broadcasts; onDestroy must
        // unregister this same receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mTokenReceiver,
                new IntentFilter(FcmMessagingService.TOKEN));
    }

    @Override
    protected void onDestroy()
    {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mTokenReceiver);

        super.onDestroy();
    }

    @Override
    protected void initWebView(CustomWebView webView)
    {
        super.initWebView(webView);

        webView.setEnableZoom(true);
        webView.appendUserAgentName(getString(R.string.user_agent));
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        if (isContentUrl(url)) {
            if (url.endsWith(".pdf")) {
                openPdf(url);
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        } else {
            // Open external links in third party application
            openExternalUrl(url);
            return true;
        }
    }

    @Override
    public void onPageFinished(CustomWebView webView, String url)
    {
        super.onPageFinished(webView, url);

        // Once a token has reached a page, later page loads skip the token request.
        if (sFcmTokenSent) return;

        FirebaseMessaging.getInstance().getToken()
            .addOnSuccessListener(this::onFcmToken);
    }

    private void openPdf(String url)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "application/pdf");
        try {
            startActivity(intent);
        } catch(ActivityNotFoundException e) {
            // No PDF handler installed, fall back to a plain view intent of the URL
            openExternalUrl(url);
        }
    }

    private void openExternalUrl(String url)
    {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app handles the URL, so nothing opens; the WebView stays on its current page
            // because the caller has already returned true.
            e.printStackTrace();
        }
    }

    private void onFcmToken(String token)
    {
        getWebView().evaluateJavascript("typeof(onFcmToken)", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String result) {
                // If the page lacks the function, the flag stays false and the next page load
                // tries again.
                if ("function".equals(result)) {
                    String javascriptCall = "onFcmToken('" + token + "');";
                    getWebView().evaluateJavascript(javascriptCall);
                    sFcmTokenSent = true;
                }
            }
        });
    }

    private boolean isContentUrl(String url)
    {
        // A null URL gives false and is routed to openExternalUrl; a different subdomain of the
        // same site also counts as external.
        return (url != null) && mContentHost.equals(Uri.parse(url).getHost());
    }
}
