package com.lorsatec.utility;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The phone's current Wi-Fi connection.
 */
public class WifiInformation {

    /** The SSID of the joined network without its quotes, or null when Wi-Fi is not joined. */
    public static String getConnectedSsid(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm == null) {
            return null;
        }
        WifiInfo info = wm.getConnectionInfo();
        if (info == null || info.getSSID() == null) {
            return null;
        }
        // The system wraps a UTF-8 SSID in quotes; "\"Cam\"" becomes Cam. Quotes inside the name
        // are removed too.
        return info.getSSID().replaceAll("\"", "");
    }

    public static boolean isConnectedToSpecificSsid(Context context, String ssid) {
        // A null ssid is never a match.
        return ssid != null && ssid.equals(getConnectedSsid(context));
    }
}
