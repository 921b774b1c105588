/*
 * Classifies the active network into one of six string labels and reports changes of that label to
 * a single registered callback. getConnectionType maps the active NetworkInfo to wifi, a cellular
 * generation, none or unknown. A connectivity broadcast receiver and a data-connection phone
 * listener both funnel into notifyConnectivityChange, which calls back only when the label differs
 * from the last one delivered. unregisterChangeCallback releases the receiver and listener stored
 * by registerChangeCallback and clears the callback and the remembered label.
 */
package com.selnetro.framework.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class Connectivity {

    public static final String CONNECTION_TYPE_NONE = "none";
    public static final String CONNECTION_TYPE_UNKNOWN = "unknown";
    public static final String CONNECTION_TYPE_WIFI = "wifi";
    public static final String CONNECTION_TYPE_CELLULAR_PRE_3G = "pre3g";
    public static final String CONNECTION_TYPE_CELLULAR_3G = "3g";
    public static final String CONNECTION_TYPE_CELLULAR_4G = "4g";

    public interface Callback {

        void onConnectivityChange(String connectionType);

    }

    private Context mContext;

    private ConnectivityChangeReceiver mConnectivityChangeReceiver;

    private PhoneStateListenerImpl mPhoneStateListener;

    /**
     * Label last passed to the callback, null until the first delivery, so the first notification
     * after registering always fires.
     */
    private String mLastConnectionType;

    private Callback mCallback;

    public Connectivity(Context context) {
        mContext = context;
    }

    /**
     * Null when the system has no active network, which isConnected and getConnectionType both
     * treat as not connected.
     */
    public NetworkInfo getNetworkInfo() {
        ConnectivityManager cm =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    public boolean isConnected() {
        NetworkInfo ni = getNetworkInfo();
        return ((ni != null) && ni.isConnected());
    }

    public boolean isConnection3gOrBetter() {
        String connectionType = getConnectionType();
        return (connectionType != Connectivity.CONNECTION_TYPE_NONE) &&
               (connectionType != Connectivity.CONNECTION_TYPE_UNKNOWN) &&
               (connectionType != Connectivity.CONNECTION_TYPE_CELLULAR_PRE_3G);
    }

    /**
     * Example: a connected mobile network with subtype LTE gives "4g" and HSPA gives "3g". A
     * mobile subtype not listed below, or a network type that is neither wifi nor mobile (such as
     * Ethernet), gives "unknown".
     */
    public String getConnectionType() {
        NetworkInfo ni = getNetworkInfo();

        if ((ni == null) || !ni.isConnected()) {
            return CONNECTION_TYPE_NONE;
        }

        int networkType = ni.getType();

        if (networkType == ConnectivityManager.TYPE_WIFI) {
            return CONNECTION_TYPE_WIFI;

        } else if (networkType == ConnectivityManager.TYPE_MOBILE) {
            switch (ni.getSubtype()){
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return CONNECTION_TYPE_CELLULAR_PRE_3G;

                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    return CONNECTION_TYPE_CELLULAR_3G;

                case TelephonyManager.NETWORK_TYPE_LTE:
                    return CONNECTION_TYPE_CELLULAR_4G;
                default:
                    return CONNECTION_TYPE_UNKNOWN;
            }

        } else {
            return CONNECTION_TYPE_UNKNOWN;
        }
    }

    public void registerChangeCallback(Callback callback) {
        // Registering again replaces the previous receiver, listener and callback instead of
        // adding a second set alongside them.
        if ((mConnectivityChangeReceiver != null) || (mPhoneStateListener != null)) {
            unregisterChangeCallback();
        }

        // Must be set before the manual notification below, because notifyConnectivityChange
        // returns at once while mCallback is null.
        mCallback = callback;

        // Manually fire callback for the first time
        notifyConnectivityChange();

        // mLastConnectionType is cleared on unregister, so re-registering with the same type
        // still fires the first callback.
        mConnectivityChangeReceiver = new ConnectivityChangeReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        mContext.registerReceiver(mConnectivityChangeReceiver, filter);

        mPhoneStateListener = new PhoneStateListenerImpl();

        TelephonyManager telephonyManager =
                (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

        // Only data-connection state changes are subscribed, and the listener acts on the
        // connected state alone.
        telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
    }

    public void unregisterChangeCallback() {
        mContext.unregisterReceiver(mConnectivityChangeReceiver);
        mConnectivityChangeReceiver = null;

        TelephonyManager telephonyManager =
                (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

        telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        mPhoneStateListener = null;

        // Broadcasts arriving after this point find mCallback null and return without notifying.
        mCallback = null;
        mLastConnectionType = null;
    }

    private void notifyConnectivityChange() {
        if (mCallback == null) {
            return;
        }

        String connectionType = getConnectionType();

        // Duplicate suppression: a wifi broadcast followed by a data-connected phone event while
        // still on wifi gives one callback, not two.
        if (connectionType.equals(mLastConnectionType)) {
            return;
        }

        mLastConnectionType = connectionType;
        mCallback.onConnectivityChange(connectionType);
    }

    private class ConnectivityChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                notifyConnectivityChange();
            }
        }

    }

    private class PhoneStateListenerImpl extends PhoneStateListener {

        @Override
        public void onDataConnectionStateChanged(int state) {
            // Disconnects reach the callback only through the connectivity broadcast receiver,
            // since this path ignores every state but connected.
            if (state == TelephonyManager.DATA_CONNECTED) {
                notifyConnectivityChange();
            }
        }

    }

}
