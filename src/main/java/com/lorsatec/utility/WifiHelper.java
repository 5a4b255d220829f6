/*
 * Joins the phone to one Wi-Fi network and tells the listener once whether it succeeded. connect
 * can finish at once: when the phone is already on the network, when the network can't be added,
 * or when the switch is refused. Otherwise it registers a network-state receiver and a timeout on
 * the main looper, and whichever calls finish first decides the outcome. finish removes both the
 * receiver and the timeout. mDone is never reset, so an instance serves one connect call.
 */
package com.lorsatec.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Joins the phone to a given Wi-Fi network and reports once whether it got there.
 */
public class WifiHelper {
    /** The network could not be added to the phone's list. */
    public static final int REASON_ADD_NETWORK = 1;
    /** The phone refused to switch to the network. */
    public static final int REASON_ENABLE_NETWORK = 2;
    /** The phone did not join the network within {@link #CONNECT_TIMEOUT_MS}. */
    public static final int REASON_TIMEOUT = 3;
    /**
     * 40 seconds, counted from just before enableNetwork is called.
     */
    public static final long CONNECT_TIMEOUT_MS = 40000;

    private final Context mContext;
    private final WifiManager mWifiManager;
    /**
     * Bound to the main looper, so the timeout runs on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Listener mListener;
    private BroadcastReceiver mReceiver;
    /**
     * Kept so the receiver can compare each new connection against the wanted network.
     */
    private String mSsid;
    /**
     * Set by the first finish call; later calls do nothing.
     */
    private boolean mDone;

    public WifiHelper(Context context) {
        mContext = context.getApplicationContext();
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /** An empty or null password joins an open network, any other a WPA/WPA2 one. */
    public void connect(String ssid, String password) {
        mSsid = ssid;
        // When the phone is already on this network, success is reported without touching any
        // configuration. ssid must not be null here.
        if (ssid.equals(WifiInformation.getConnectedSsid(mContext))) {
            finish(true, 0);
            return;
        }
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
        WifiConfiguration conf = new WifiConfiguration();
        // WifiConfiguration expects the SSID and the passphrase in double quotes; an unquoted
        // value would be read as hex.
        conf.SSID = "\"" + ssid + "\"";
        if (password == null || password.length() == 0) {
            conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            conf.preSharedKey = "\"" + password + "\"";
            conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        // addNetwork returns -1 when the network can't be added.
        int netId = mWifiManager.addNetwork(conf);
        if (netId == -1) {
            // A network saved by another app can't be replaced, only used.
            netId = findSavedNetwork(conf.SSID);
        }
        if (netId == -1) {
            finish(false, REASON_ADD_NETWORK);
            return;
        }
        // Every network-state broadcast is checked, and only a connected state on the wanted SSID
        // counts, so passing through another network doesn't finish early.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info != null && info.isConnected() && mSsid.equals(WifiInformation.getConnectedSsid(mContext))) {
                    finish(true, 0);
                }
            }
        };
        // The receiver and the timeout are set up before enableNetwork. That way an early join is
        // not missed, and a refused switch still has both for finish to remove.
        mContext.registerReceiver(mReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        mHandler.postDelayed(timeout, CONNECT_TIMEOUT_MS);
        // Passing true asks the phone to disable the other networks so it switches to this one.
        if (!mWifiManager.enableNetwork(netId, true)) {
            finish(false, REASON_ENABLE_NETWORK);
            return;
        }
        mWifiManager.reconnect();
    }

    private final Runnable timeout = () -> finish(false, REASON_TIMEOUT);

    private int findSavedNetwork(String quotedSsid) {
        List<WifiConfiguration> saved = mWifiManager.getConfiguredNetworks();
        if (saved != null) {
            for (WifiConfiguration c : saved) {
                if (quotedSsid.equals(c.SSID)) {
                    return c.networkId;
                }
            }
        }
        return -1;
    }

    /** Reports the outcome once: the receiver and the timeout are dropped first. */
    private void finish(boolean success, int reason) {
        if (mDone) {
            return;
        }
        mDone = true;
        // Cancels the timeout so it can't fire after a success.
        mHandler.removeCallbacks(timeout);
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        // Without a listener the cleanup still happens, but nothing is reported.
        if (mListener == null) {
            return;
        }
        if (success) {
            mListener.onConnectedSuccess();
        } else {
            mListener.onConnectedFail(reason);
        }
    }

    public interface Listener {
        void onConnectedSuccess();

        void onConnectedFail(int reason);
    }
}
