/*
 * Robolectric tests for Connectivity, which maps the active network to a connection type and calls
 * back when that type changes. network replaces the shadow ConnectivityManager's active
 * NetworkInfo with a connected one of the given type and subtype, so each case is set up before
 * querying. The first test walks a table of network types, then clears the network entirely. The
 * second checks when the change callback fires.
 */
package com.selnetro.framework.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityTest {

    private Context mContext;
    private Connectivity mConnectivity;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        mConnectivity = new Connectivity(mContext);
    }

    private void network(int type, int subtype) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, subtype, true, NetworkInfo.State.CONNECTED);
        shadowOf(mContext.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
    }

    @Test
    public void theActiveNetworkMapsToAConnectionType() {
        // Each row holds the network type, the mobile subtype, the expected connection type and
        // the expected isConnection3gOrBetter. EDGE maps to pre-3G, HSPA to 3G and LTE to 4G. NR
        // and ethernet both give UNKNOWN and do not count as 3G or better.
        Object[][] cases = {
                { ConnectivityManager.TYPE_WIFI, 0, Connectivity.CONNECTION_TYPE_WIFI, true },
                { ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE,
                        Connectivity.CONNECTION_TYPE_CELLULAR_PRE_3G, false },
                { ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA,
                        Connectivity.CONNECTION_TYPE_CELLULAR_3G, true },
                { ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE,
                        Connectivity.CONNECTION_TYPE_CELLULAR_4G, true },
                { ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR,
                        Connectivity.CONNECTION_TYPE_UNKNOWN, false },
                { ConnectivityManager.TYPE_ETHERNET, 0, Connectivity.CONNECTION_TYPE_UNKNOWN, false },
        };
        for (Object[] c : cases) {
            network((Integer) c[0], (Integer) c[1]);
            assertEquals(c[2], mConnectivity.getConnectionType());
            assertEquals(c[3], mConnectivity.isConnection3gOrBetter());
        }

        // With no active network at all the type is NONE, distinct from UNKNOWN.
        shadowOf(mContext.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals(Connectivity.CONNECTION_TYPE_NONE, mConnectivity.getConnectionType());
    }

    @Test
    public void theChangeCallbackFiresAtRegistrationAndOnceAChange() {
        List<String> types = new ArrayList<>();
        network(ConnectivityManager.TYPE_WIFI, 0);
        mConnectivity.registerChangeCallback(types::add);
        // The callback runs at registration itself with the current type, before any broadcast.
        assertEquals(List.of(Connectivity.CONNECTION_TYPE_WIFI), types);

        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();
        // A broadcast that leaves the type at wifi adds nothing.
        assertEquals(1, types.size());

        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        // Two broadcasts after switching to LTE add a single 4G entry, so repeated identical types
        // are dropped.
        mContext.sendBroadcast(change);
        mContext.sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(Connectivity.CONNECTION_TYPE_WIFI,
                Connectivity.CONNECTION_TYPE_CELLULAR_4G), types);
    }
}
