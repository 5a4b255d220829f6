/*
 * Wraps WifiManager and ConnectivityManager to scan for, join, remove and restore Wi-Fi networks
 * by SSID. It also has static helpers that read system settings and build intents for settings
 * screens. getInstance shares one lazily created object. scanSoftAP fills mWifiScanResultList, and
 * removeSsidFromSavedList searches only that list, so a scan has to come first. SSIDs are matched
 * both bare and in double quotes, because the platform stores configured SSIDs quoted.
 * restoreNetworkStatus takes the id that saveNetworkStatus returns.
 */
package com.velvalia;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class NetworkHelper {
	/**
	 * Fallback name that getAutoNetWorkSwitchName returns when the Settings app has no such
	 * string.
	 */
	public static String UNKNOW_NAME = "Unknown";

    private static NetworkHelper uniqInstance = null;
    private Context context;

    private WifiManager mWifiManager;
    private ConnectivityManager mConnManager;

    private List<ScanResult> mWifiScanResultList = new ArrayList<ScanResult>();

    private static String TAG = "NetworkHelper";

    public NetworkHelper(Context context) {
        this.context = context;
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mConnManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Synchronized, so concurrent first calls build only one object. Later calls ignore their
     * context and return the first one.
     */
    public synchronized static NetworkHelper getInstance(Context context) {
        if (uniqInstance == null)
            uniqInstance = new NetworkHelper(context);
        return uniqInstance;
    }

    public WifiManager getWifiManager() {
        return mWifiManager;
    }

    public boolean isWifiEnabled() {
        return mWifiManager.isWifiEnabled();
    }

    public WifiInfo getWifiConnectionInfo() {
        return mWifiManager.getConnectionInfo();
    }

    public List<ScanResult> geWifiScanResultList() {
        return mWifiScanResultList;
    }

    /**
     * startScan only requests a scan, and getScanResults returns the latest results available,
     * which may be from an earlier scan. The stored list is replaced, then filtered by SSID
     * prefix. The result is the number kept, or -1 when there were no results.
     */
    public int scanSoftAP(String ssidprefix) {
        mWifiManager.startScan();

        mWifiScanResultList = mWifiManager.getScanResults();
        Log.d(TAG, "scanSoftAP, filter=" + ssidprefix + " result list size=" + mWifiScanResultList.size());
        if( mWifiScanResultList != null &&  mWifiScanResultList.size() > 0) {
            // Walks backwards so remove(i) never shifts an entry not yet visited. For prefix "cam"
            // and [camA, home, camB]: i=2 is kept, i=1 is removed, i=0 is kept, and 2 is returned.
            for(int i=mWifiScanResultList.size()-1;i>=0;i--) {
                if( !mWifiScanResultList.get(i).SSID.startsWith(ssidprefix)) {
                    mWifiScanResultList.remove(i);
                }
            }

            return mWifiScanResultList.size();
        }

        return -1;
    }

    public boolean alreadyLinkedSSID(String SSID) {
        if (!mWifiManager.isWifiEnabled())
            return false;

        // True only when Wi-Fi is on, the SSID is non-empty, and the current SSID matches it bare
        // or quoted. With no IP address, getNowSSIDWithIpVisible gives "", so nothing matches.
        return (SSID == null ||
                SSID.length() <= 0 ||
                (!(getNowSSIDWithIpVisible().equals(SSID) ||
                        getNowSSIDWithIpVisible().equals("\"" + SSID + "\"")))) ? false : true;
    }

    /**
     * Enables an already saved configuration, with enableNetwork's second argument true so other
     * networks are disabled. Returns false when the SSID is not saved, and true at once if it is
     * already connected.
     */
    public boolean savedSSID_Enable(String SSID) {
        if( alreadyLinkedSSID(SSID)) {
            return true;
        }

        boolean enableNetwork = false;
        int netId = getNetworkId(SSID, false);
        if( netId >= 0){
            enableNetwork = mWifiManager.enableNetwork(netId, true);
            if (enableNetwork) {
                mWifiManager.saveConfiguration();
            }

            Log.i(TAG, "SavedSSID_Enable, " + SSID + " success:" + enableNetwork);
        }

        return enableNetwork;
    }

    // Enable and reset the given SSID
    // 1. try to update the saved configuration
    // 2. if that succeeds, enable it
    // 3. if not, add it as a new wifi-configuration then enable
    public int SSID_Enable(String SSID, String Password) {
        if (!mWifiManager.isWifiEnabled() || SSID == null || Password == null) {
            return -1;
        }

        // updating the information in case if it is changed.
        boolean enableNetSuccess = false;

        // Create new WiFi-configuration and assign attributes
        WifiConfiguration conf = new WifiConfiguration();
        conf.SSID = "\"" + SSID + "\"";                          // String should be quoted

        conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        // Sixty-four or more hex digits are passed unquoted as a raw key. Anything else is quoted
        // as a passphrase, so "abc12345" becomes "\"abc12345\"".
        boolean isHex = Password.matches("[0-9A-Fa-f]{64,}");
        conf.preSharedKey = (isHex) ? Password : "\"" + Password + "\"";

        // The saved entry's id, if any, so that the update reuses it; otherwise it falls through
        // to addNetwork.
        conf.networkId = getNetworkId(SSID, false);
        int netId = mWifiManager.updateNetwork(conf);

        // If the phone is already on this SSID, it returns the current connection's id and enables
        // nothing.
        if (alreadyLinkedSSID(SSID)) {
            return mWifiManager.getConnectionInfo().getNetworkId();
        }

        if (netId >= 0) {
            enableNetSuccess = mWifiManager.enableNetwork(netId, true);
        } else {
            netId = mWifiManager.addNetwork(conf);
            if (netId >= 0)
                enableNetSuccess = mWifiManager.enableNetwork(netId, true);
        }
        
        if (enableNetSuccess) {
        	mWifiManager.saveConfiguration();
        }

        Log.d(TAG, "connect wifi-ap SSID=" + conf.SSID + " netId:" + netId + " succes=" + enableNetSuccess);

        // Returns the id used even when enabling failed. It is -1 only when both update and add
        // failed.
        return netId;
    }

    /**
     * Returns -2 when the connected Wi-Fi SSID starts with any of the given prefixes, the current
     * network id for other Wi-Fi, and -1 when the active network is missing or not Wi-Fi. With no
     * prefixes passed it never returns -2.
     */
    public int saveNetworkStatus(String... ssidprefix) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

        String SSID = mWifiManager.getConnectionInfo().getSSID().replaceAll("\"", "");

        if ((networkInfo != null) &&
                (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)) {
            for (String item : ssidprefix) {
                if (SSID.startsWith(item)) {
                    return -2;
                }
            }

            int netId = mWifiManager.getConnectionInfo().getNetworkId();
            Log.i(TAG, "saveNetworkStatus, SSID:" + SSID + " Network Id:" + netId);
            return netId;
        }

        return -1;
    }

    public boolean restoreNetworkStatus(int netid) {
        // Only -1 is rejected; any other id goes to enableNetwork, which also disables other
        // networks.
        if (netid == -1) {
            return false;
        }

        boolean success = mWifiManager.enableNetwork(netid, true);
        Log.i(TAG, "restoreNetworkStatus, Network Id:" + netid + " success:" + success);

        return success;
    }

    public String getNowSSIDWithIpVisible() {
        String SSID = getCurrentSSID();
        String ip = getIpAddressByString();

        Log.v(TAG, "getNowSSID:" + SSID + " ip:" + ip);

        // Gives "" rather than null when either the SSID or the IP is unknown, so callers can call
        // equals on the result.
        return (SSID == null || ip == null) ? "" : SSID;
    }

    public boolean needGpsEnabled() {
        if( getCurrentSSID() != null &&
                getCurrentSSID().equals("<unknown ssid>") &&
                !canGetLocation() ) {
            return  true;
        } else {
            return  false;
        }
    }

    public boolean canGetLocation() {
        boolean isGpsEnabled = false;
        boolean isNetworkEnabled = false;
        boolean canGetLocation = false;

        LocationManager	myLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

        try {
            isGpsEnabled = myLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkEnabled = myLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // Both the GPS and network providers must be on; either one off gives false.
            if (isGpsEnabled && isNetworkEnabled) {
                canGetLocation = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return canGetLocation;
    }

    public String getCurrentSSID() {
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        // A non-null BSSID means Wi-Fi is associated. Otherwise the active network's extra info is
        // used, but only while it is connected.
        if (wifiInfo != null && wifiInfo.getBSSID() != null) {
            // Get real SSID from wi-fi
            return wifiInfo.getSSID().replaceAll("\"", "");
        } else {
            // Fall back to the active network's extra info
            NetworkInfo mWifi = mConnManager.getActiveNetworkInfo();
            if ((mWifi != null) && (mWifi.getExtraInfo() != null) && mWifi.isConnected()) {
                return mWifi.getExtraInfo().replace("\"", "");
            }
        }

        return null;
    }

    public InetAddress getIpAddress() {
        WifiInfo active_connection = mWifiManager.getConnectionInfo();

        int ip = active_connection.getIpAddress();
        if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
            ip = Integer.reverseBytes(ip);
        }

        byte[] _ip = BigInteger.valueOf(ip).toByteArray();

        InetAddress addr = null;
        try {
            // When not connected the int is 0, and toByteArray returns a single byte. getByAddress
            // rejects that length, so null is returned, which callers treat as having no IP.
            addr = InetAddress.getByAddress(_ip);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        return addr;
    }

    public String getIpAddressByString() {
        return (getIpAddress() == null) ? null : getIpAddress().getHostAddress();
    }

    public String getSignalLevel() {
        WifiInfo active_connection = mWifiManager.getConnectionInfo();
        // With 100 levels the value runs from 0 to 99, then "%" is appended.
        return WifiManager.calculateSignalLevel(active_connection.getRssi(), 100) + "%";
    }

    public String getSecurityCapabilities(String ssid) {
        String capabilities = "";

        List<ScanResult> results = mWifiManager.getScanResults();
        // Takes the first scan result whose SSID matches bare or quoted; "" when none does.
        for( final ScanResult result : results) {
            if( result.SSID.equals(ssid) ||
                    result.SSID.equals("\"" + ssid + "\"")) {
                capabilities = result.capabilities;
                break;
            }
        }

        return capabilities;
    }

    public boolean removeSsidFromSavedList(String SSID) {
        int netId = -1;

        // Find the network id
        for (final ScanResult result : mWifiScanResultList) {
            if (result.SSID.replaceAll("\"", "").equals(SSID)) {
                netId = getNetworkId(SSID, true);
                break;
            }
        }

        boolean success = false;
        if (netId != -1)
            success = mWifiManager.removeNetwork(netId);

        Log.i(TAG, "disconnect & remove SSID:" + SSID + " id:" + netId + " success:" + success);

        return success;
    }

    /**
     * Returns the first configured network matching bare or quoted, or -1 when none matches or the
     * list is null or empty. When asked, it disconnects from the current network, but only on a
     * match.
     */
    public int getNetworkId(String ssid, boolean doDisconnect) {

        List<WifiConfiguration> networksList = mWifiManager.getConfiguredNetworks();
        if (networksList != null && networksList.size() > 0) {
            for (WifiConfiguration wifiConfiguration : networksList) {
                if ((wifiConfiguration != null && wifiConfiguration.SSID.equals(ssid)) ||
                        wifiConfiguration.SSID.equals("\"" + ssid + "\"")) {
                    int netId = wifiConfiguration.networkId;

                    if (doDisconnect)
                        mWifiManager.disconnect();

                    return netId;
                }
            }
        }

        return -1;
    }

    public boolean checkSsidDisabled(String ssid) {
        boolean disabled = false;

        List<WifiConfiguration> networksList = mWifiManager.getConfiguredNetworks();
        if (networksList == null) {
            return disabled;
        }
        // Configured SSIDs are compared only in their quoted form.
        String fixedSSID = "\"" + ssid + "\"";
        for (WifiConfiguration wifiConfiguration : networksList) {
            if (fixedSSID.equals(wifiConfiguration.SSID) &&
                    wifiConfiguration.status == WifiConfiguration.Status.DISABLED) {
                disabled = true;
                break;
            }
        }

        return disabled;
    }

    // Resources of another installed package, or null if unavailable
    private static Resources getExternalResources(Context context, String packageName) {
        Resources resource = null;
        PackageManager pm = context.getPackageManager();
        if(pm == null) {
            return null;
        }

        try {
            resource = pm.getResourcesForApplication(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        return resource;
    }

    private static int getExternalIdentifier(Context context, String packageName, String name, String defType) {
        Resources resource = getExternalResources(context, packageName);
        // 0 is getIdentifier's not-found value; it is also used when the package is missing.
        return resource == null ? 0 : resource.getIdentifier(name, defType, packageName);
    }

    public static String getExternalString(Context context, String packageName, String name, String string) {
        int id = getExternalIdentifier(context, packageName, name, "string");

        return (id != 0) ? getExternalResources(context, packageName).getString(id) : string;
    }

    public String getAutoNetWorkSwitchName() {

        return getExternalString(context,
                "com.android.settings",
                "wifi_watchdog_connectivity_check",
                UNKNOW_NAME);
    }

    /**
     * The setting is read from Global on API 17+ and from Secure on API 15-16; below 15 the result
     * is false. The -1 default means the setting is unset, which leads to the fallback below.
     */
    public static boolean isPoorNetworkAvoidanceEnabled(Context context) {

        final ContentResolver resolver = context.getContentResolver();
        int state = -1;

        if (Build.VERSION.SDK_INT >= 17) {
            state =  Settings.Global.getInt(resolver,
                    "wifi_watchdog_poor_network_test_enabled", state);
        } else if (Build.VERSION.SDK_INT >= 15) {
            state = Settings.Secure.getInt(resolver,
                    "wifi_watchdog_poor_network_test_enabled", state);
        } else {
            return false;
        }

        if ( state != -1 ) {
            return (state == 1);
        }

        /*
         * Fall back to default, if user preference is not set.
         */
        final String defaultClass = "android.net.wifi.WifiWatchdogStateMachine";
        if (Build.VERSION.SDK_INT >= 17) {
            try {
                Class<?> c = Class.forName(defaultClass);
                Field f = c.getField("DEFAULT_POOR_NETWORK_AVOIDANCE_ENABLED");
                if (!f.isAccessible())
                    f.setAccessible(true);
                // A static field, so the instance argument is null. Any reflection failure gives
                // false.
                return f.getBoolean(null);
            } catch (IllegalAccessException iae) {
                return false;
            } catch (NoSuchFieldException nse) {
                return false;
            } catch (ClassNotFoundException cnf) {
                return false;
            } catch (IllegalArgumentException iae2) {
                return false;
            }
        }

        // Reached only on API 15-16 when the setting is unset.
        return true;
    }

    public static boolean mobileDataEnabled(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        boolean simActive = telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
        boolean mobileDataOn = simActive && (Build.VERSION.SDK_INT >= 17 ? Settings.Global.getInt(context.getContentResolver(), "mobile_data", 0) == 1 : Settings.Secure.getInt(context.getContentResolver(), "mobile_data", 0) == 1);

        // Three checks must all pass: SIM ready, the mobile_data setting on, and
        // TelephonyManager's getDataEnabled called by reflection. Any reflection error gives
        // false.
        return simActive && mobileDataOn && getMobileDataEnabled(context);
    }

    public static boolean getMobileDataEnabled(Context context) {
        try {
            TelephonyManager telephonyService = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Method m = telephonyService.getClass().getDeclaredMethod("getDataEnabled");
            return (m != null && (Boolean) m.invoke(telephonyService));
        } catch (Exception e) {
            Log.e(TAG, "Error getting mobile data state", e);
        }

        return false;
    }

    private static boolean activityExists(Context ctx, Intent intent) {
        // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, which is what
        // startActivity needs.
        return ctx.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
    }

    public static Intent showAdvancedWifiIfAvailable(Context ctx) {
        // Below API 24 it opens the plain Wi-Fi settings, otherwise the IP settings. Null when no
        // activity handles the intent.
        String action = Build.VERSION.SDK_INT < 24 ? Settings.ACTION_WIFI_SETTINGS : Settings.ACTION_WIFI_IP_SETTINGS;

        Intent intent = new Intent(action);
        if (activityExists(ctx, intent)) {
            return intent;
        }

        return null;
    }

    public static Intent showAdvancedMobileIfAvailable(Context ctx) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName("com.android.phone", "com.android.phone.NetworkSetting");

        if (activityExists(ctx, intent)) {
            return intent;
        }

        return null;
    }

    public static Intent getMobileDataIntent(Context ctx) {
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        intent.setClassName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (activityExists(ctx, intent)) {
            return intent;
        }

        return null;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the intent start from a non-activity context. Returns null if
     * building it throws.
     */
    private static Intent getSettingIntent(String action) {
        Intent settingIntent = null;
        try {
            settingIntent = new Intent(action);
            settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (Exception e) {
            Log.e(TAG, "GetSettingIntent exception:" + e.toString());
        }

        return settingIntent;
    }
}
