/*
 * Registers its broadcast receiver on the given context in the constructor, so onDestroy must be
 * called with that context still alive. Each report reads the current provider state when the
 * broadcast arrives, rather than anything carried in the broadcast.
 */
package com.util.gps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;

/**
 * Watches the location switch: reports each change to its {@link GPSInterface} until
 * {@link #onDestroy()}.
 */
public class GPSPresenter {
    private Context mContext;
    private GPSInterface mInterface;
    private BroadcastReceiver mReceiver;

    public GPSPresenter(Context context, GPSInterface gpsInterface) {
        mContext = context;
        mInterface = gpsInterface;
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // mInterface is checked because onDestroy clears it.
                if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction()) && mInterface != null) {
                    mInterface.gpsSwitchState(gpsIsOpen(context));
                }
            }
        };
        mContext.registerReceiver(mReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    /** True when either the GPS or the network location provider is on. */
    public boolean gpsIsOpen(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            // Without a location service, location counts as off.
            return false;
        }
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public void onDestroy() {
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            // Clearing the receiver makes a second onDestroy skip unregisterReceiver, which throws
            // for a receiver that is no longer registered.
            mReceiver = null;
        }
        mInterface = null;
    }
}
