/*
 * Wraps WifiManager for a camera setup wizard: scanning filtered by SSID prefix, looking up,
 * enabling, adding and removing saved Wi-Fi configurations, and reading the current SSID, IP
 * address and signal level. The filtered scan list is instance state: scanSoftAP replaces it,
 * geWifiScanResultList exposes it, and removeSsidFromSavedList searches it, so a scan must come
 * before a removal can find anything. saveNetworkStatus and restoreNetworkStatus form a pair that
 * records the user's own network before switching and re-enables it afterwards. Static helpers
 * read another package's string resources, the poor-network-avoidance setting, and whether an
 * advanced Wi-Fi settings screen can be opened.
 */
package com.velvalia.wizard;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.util.MyLog;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NetworkHelper {
	private String TAG = NetworkHelper.class.getSimpleName();
	private Context context;

	private WifiManager mWifiManager = null;
    /**
     * Starts empty; only scanSoftAP replaces it, with the prefix-filtered result.
     */
    private List<ScanResult> mWifiScanResultList = new ArrayList<ScanResult>();
    
    public NetworkHelper(Context context) {
		this.context = context;
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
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

    public void setWifiEnable(final boolean enable){
    	// Re-fetches the manager if it is null, which no other method here does.
    	if (mWifiManager == null) {
    		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		}
    	mWifiManager.setWifiEnabled(enable);
    }
    
    public List<ScanResult> geWifiScanResultList() {
		return mWifiScanResultList;
	}

    /**
     * 扫描并只保留以指定前缀开头的热点
     * @return int 返回的是扫描到的匹配热点的个数，没有扫描结果时返回-1
     */
    public int scanSoftAP(String ssid_prefix){
    	// startScan only requests a new scan, and getScanResults returns whatever results the
    	// system holds at that moment, so the list may come from an earlier scan.
    	mWifiManager.startScan();
		mWifiScanResultList = mWifiManager.getScanResults();
		
        MyLog.e("","附近的wifi热点=========="+mWifiManager.getScanResults().size());
        //过滤出指定的WiFi
    	if (mWifiScanResultList != null && mWifiScanResultList.size() > 0) {
    		// Walking from the end means removing index i does not shift the entries still to be
    		// checked; with SSIDs [CAM_1, Home, CAM_2] and prefix "CAM_", index 1 is removed and 2
    		// remains.
    		for (int i = mWifiScanResultList.size()-1; i >=0; i--) {
				String temp_ssid = mWifiScanResultList.get(i).SSID;
				boolean bMatch = false;
				if(temp_ssid.startsWith(ssid_prefix))
				{
					bMatch = true;
				}
				if(!bMatch)
				{
					mWifiScanResultList.remove(i);
				}
			}
		} else {
			// -1 means there were no scan results at all, while 0 means results existed but none
			// had the prefix.
			return -1;
		}
    	return mWifiScanResultList.size();
    }
    
	/**
	 * 比较当前连接的SSID是否与指定的相同
	 * @param SSID
	 * @return
	 */
    public boolean alreadyLinkedSSID(String SSID) {
        if(!mWifiManager.isWifiEnabled()){
        	return false;
        }
    	Boolean alreadyEnabled = false;
    	// A null or empty SSID always gives false.
    	if(SSID!=null && SSID.length()>0)
    	{
	    	// getNowSSIDWithIpVisible returns an unquoted SSID, or "" when the IP cannot be
	    	// resolved, so an IP-less connection never counts as already linked.
	    	if((getNowSSIDWithIpVisible().equals(SSID))||(getNowSSIDWithIpVisible().equals("\"" + SSID + "\"")))
	    	{
	    		alreadyEnabled = true;
	    	}
    	}
    	return alreadyEnabled;
    }
    
    /**
     * SSID enable，若已连接则直接返回true，若已保存过则启用已有配置，否则返回false
     * @param SSID
     * @return
     */
    public boolean savedSSID_Enable(String SSID) {
    	if(alreadyLinkedSSID(SSID)){
    		return true;
    	} else {
	    	boolean success = true;
	    	// false: looking up the id must not disconnect the current network.
	    	int netId = getNetworkId(SSID,false);
	    	if (netId >=0) {
		        success  = mWifiManager.enableNetwork(netId, true); 
				if(success)
				{
		        	// The configuration is persisted only after a successful enable.
		        	mWifiManager.saveConfiguration();
				}
				Log.i(TAG,"SavedSSID_Enable, "+SSID+" success:"+success);
	        } else {
	        	success = false;
	        }
	        return success;
    	}
    }

    /**
     * 获取当前信号强度
     * @return
     */
    public String getSignalLevel() {
    	WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        // calculateSignalLevel with 100 levels returns 0 to 99, so the result ranges from "0%" to
        // "99%".
        int level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 100); 
    	return String.valueOf(level)+"%";
	}
     
	/**
     * @Description:在扫描结果中查找对应的SSID，并且返回该SSID的加密属性
     * @param SSID 需要传递对应的SSID名称 
     */
	public String getSecurityCapabilities(String SSID) {
		List<ScanResult> srList = mWifiManager.getScanResults();
		String result = "";
		for (ScanResult sr : srList) {
			// Matches the bare or the quoted name; an empty string is returned when no scan result
			// matches.
			if (sr.SSID.equals(SSID)||sr.SSID.equals("\"" + SSID + "\"")) {
				result = sr.capabilities;
				break;
			}
		}
		return result;
	}
	
	/**
	 * 如果SSID已经被配置过，那么该SSID可能被禁用，则重新enable
	 * @param SSID
	 * @return
	 */
	public int SSID_Enable(String SSID, String password) {
		if (!mWifiManager.isWifiEnabled() || SSID == null || password == null)
			return -1;
		
        WifiConfiguration configuration = new WifiConfiguration();
        configuration.SSID = "\"" + SSID + "\"";
		// A string of 64 or more hex digits is stored unquoted, as a raw key; anything else is
		// quoted as a passphrase, so "12345678" becomes "\"12345678\"".
		if(password.matches("[0-9A-Fa-f]{64,}"))
			configuration.preSharedKey = password;
		else
			configuration.preSharedKey = "\"" + password + "\"";
		configuration.hiddenSSID = false;
		configuration.status = WifiConfiguration.Status.ENABLED;
		// When the SSID is already saved, this id makes updateNetwork change that entry; when it
		// is -1, updateNetwork returns a negative id and the branch below adds a new network.
		configuration.networkId = getNetworkId(SSID, false);

		// 查找该ap配置是否存在
		boolean saveSuccess = false;
		// 存在则添加连接
		int netId = mWifiManager.updateNetwork(configuration);
		// When already connected to this SSID the current network's id is returned, and nothing
		// is enabled or saved.
		if(alreadyLinkedSSID(SSID)){
			return mWifiManager.getConnectionInfo().getNetworkId();
		} else {
			if (netId >= 0) {
				saveSuccess = mWifiManager.enableNetwork(netId, true);
			}else{
				// 不存在则新建网络配置
				netId = mWifiManager.addNetwork(configuration);
				if(netId>=0){
					saveSuccess = mWifiManager.enableNetwork(netId, true);
				}
			}
			if(saveSuccess)
			{
				mWifiManager.saveConfiguration();
			}
	
			Log.d(TAG, "connect wifi-ap" + " SSID="
					+ configuration.SSID + " netId:"+netId+" succes="+saveSuccess);
		}
        // Returns the new or updated network id, or a negative value when both update and add
        // failed.
        return netId;
    }
	
	/**
	 * Returns the id of the current Wi-Fi network only when its SSID starts with neither dev_name
	 * nor ssid_prefix, so that it can be handed to restoreNetworkStatus later; for example, "Home"
	 * with prefix "CAM_" gives Home's id. It returns -1 when not on Wi-Fi or already on a device
	 * network.
	 */
	public int saveNetworkStatus(String dev_name, String ssid_prefix){
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		String current_ssid=""; 
		int nw_id = -1;
		if(info!=null && info.getType() == ConnectivityManager.TYPE_WIFI)
        {
            WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
            current_ssid = wifiInfo.getSSID(); 
            current_ssid = current_ssid.replaceAll("\"", "");
            if(current_ssid!=null && !current_ssid.equals("")){
            	if(!current_ssid.startsWith(dev_name) && !current_ssid.startsWith(ssid_prefix)){
            		nw_id = mWifiManager.getConnectionInfo().getNetworkId();
            	}
            }
            Log.i(TAG,"saveNetworkStatus, SSID:"+current_ssid+" Network Id:"+nw_id);
        }
		return nw_id;
	}
	
	public boolean restoreNetworkStatus(int network_id){
		// -1 is the "nothing saved" value from saveNetworkStatus.
		if(network_id==-1){
			return false;
		}
		boolean ret = mWifiManager.enableNetwork(network_id, true);
		Log.i(TAG,"restoreNetworkStatus, Network Id:"+network_id+" success:"+ret);
		return ret;
	}
	
	/**
	 * 取得当前的SSID，并且需要带IP出来
	 * @return
	 */
	public String getNowSSIDWithIpVisible()
	{
		String currnetSSID = getCurrentSSID();
		String currentIp = getIpAddressByString();
		Log.v(TAG,"getNowSSID:"+currnetSSID+" ip:"+currentIp);
		// The SSID is returned only if the IP could also be turned into a string; otherwise "" is
		// returned, never null.
		if (currnetSSID != null && currentIp != null) {
			return currnetSSID;
		} else {
			return "";
		}
	}
	
	/**
	 * 取得当前的SSID
	 * @return
	 */
	public String getCurrentSSID()
	{
		String SSID = mWifiManager.getConnectionInfo().getSSID();
		if (SSID != null) {
			// Quotes are stripped, so "\"Home\"" becomes Home.
			return SSID.replaceAll("\"", "");
		} else {
			return null;
		}
	}
	
	/**
	 * 取得本地的IP地址
	 * @return
	 */
	public String getIpAddressByString() {
		WifiInfo myWifiNetWorkInfo = mWifiManager.getConnectionInfo();
		String ipString;
		int ipAddress = myWifiNetWorkInfo.getIpAddress();
		ByteOrder byteOrder = ByteOrder.nativeOrder();
		if (byteOrder.equals(ByteOrder.LITTLE_ENDIAN)) {
			ipAddress = Integer.reverseBytes(ipAddress);
		}
		byte[] ipBytes = BigInteger.valueOf(ipAddress).toByteArray();
		try {
			ipString = InetAddress.getByAddress(ipBytes).getHostAddress();
		} catch (UnknownHostException ex) {
			Log.e("WIFIIP", "Unable to get host address.");
			ipString = null;
		}
		return ipString;
	}
	
	
	/**
	 * 删除已保存的WIFI
	 * @return
	 */
	public boolean removeSsidFromSavedList(String ssid) {
		int netId = -1;
		// Only SSIDs in the last filtered scan list can be removed; a saved network absent from
		// that list is left alone and false is returned.
		for (ScanResult curscanres : mWifiScanResultList) {
			String tmps = curscanres.SSID.replaceAll("\"", "");
			if(tmps.equals(ssid))
			{
				// true: the current connection is dropped before the saved network is removed.
				netId = getNetworkId(ssid,true);
				break;
			}
		}
		boolean success = false;
		if(netId != -1){
			success = mWifiManager.removeNetwork(netId);
		}
		Log.i(TAG,"disconnect & remove SSID:"+ssid+" id:"+netId+" success:"+success);
		return success;
	}
	/**
	 * 查找SSID在列表中id
	 * @param ssid
	 * @param needdisconnet
	 * @return
	 */
	public int getNetworkId(String ssid,boolean needdisconnet)
	{
		List<WifiConfiguration> mConfiguration = mWifiManager.getConfiguredNetworks();
		if(mConfiguration != null && mConfiguration.size() > 0) {
			for(WifiConfiguration configuration : mConfiguration) {
				
				// Matches the bare or the quoted form and returns the first saved configuration
				// that matches.
				if((null != configuration && configuration.SSID.equals(ssid)) || configuration.SSID.equals("\"" + ssid + "\"")) {
					int netID = configuration.networkId;
					if(needdisconnet){
						mWifiManager.disconnect();
					}
					return netID;
				}
			}
		}
		return -1;
	}
	
	/**
	 * 检查一个保存的设备是否禁用
	 * @param ssid
	 * @return
	 */
	public boolean checkSsidDisabled(String ssid){
		List<WifiConfiguration> mConfiguration = mWifiManager.getConfiguredNetworks();
		// Only the quoted form is compared here, unlike getNetworkId.
		String serachItem = "\"" + ssid + "\"";
		boolean disabled  = false;
		if (mConfiguration == null)
			return disabled;
		for(WifiConfiguration configuration : mConfiguration) {
			if(serachItem.equals(configuration.SSID) && configuration.status==WifiConfiguration.Status.DISABLED){
				disabled = true;
				break;
			}
		}
		return disabled;
	}
	
	//取得指定包的资源对象
    private static Resources getExternalResources(Context context, String packageName) {  
    	  
        Resources res = null;  
        
        /* 得到 PackageManager */
        PackageManager pManager = context.getPackageManager();  
  
        if (pManager == null){
        	res = null;
        }else{
	        try {  
	            res = pManager.getResourcesForApplication(packageName);  
	        } catch (PackageManager.NameNotFoundException e) {  
	        	res = null;
	        }   
        }
        return res;  
    }
    
    //由name得到id
    private static int getExternalIdentifier(Context context, String packageName, String name, String defType) {  
        // 0 is the "not found" identifier, both when the package is missing and when the name is
        // unknown.
        int id = 0;  
        Resources res = getExternalResources(context, packageName);  
        if (res == null) {  
            id = 0;  
        } else {  
            id = res.getIdentifier(name, defType, packageName);  
        }  
        return id;  
  
    }
    
    /**
     * Returns defValue unless the named string resource exists in packname.
     */
    public static String getExternalString(Context context, String packname, String name, String defValue) {
        String value = defValue;  
        
        int r_id = getExternalIdentifier(context, packname, name, "string");  
        if (r_id != 0) {  
        	Resources res = getExternalResources(context, packname);  
            value = res.getString(r_id);  
        }  
        return value;  
    }
	
    /**
     * 取得WiFi自动检测网络情况开关状态
     * @return
     */
    public String getAutoNetWorkSwitchStatus(){
    	// Looks the key up in the settings package, with "Unknown" when it cannot be found.
    	String value = NetworkHelper.getExternalString(context, "com.android.settings", "wifi_watchdog_connectivity_check", "Unknown");
    	
        return value;
    }
    
    public static boolean isPoorNetworkAvoidanceEnabled(Context context) {
        final ContentResolver cr = context.getContentResolver();
        // API 17 and above read Settings.Global, API 15 and 16 read Settings.Secure, and anything
        // below 15 returns false at once.
        final int apiVersion = android.os.Build.VERSION.SDK_INT;
        int contentUrlValue;
        if (apiVersion >= 17) {
            // 4.2+
            contentUrlValue = Settings.Global.getInt(cr, "wifi_watchdog_poor_network_test_enabled", -1);
        } else if (apiVersion < 15) {
            return false;
        } else {
            // 4.0.3 and 4.0.4
            contentUrlValue = Settings.Secure.getInt(cr, "wifi_watchdog_poor_network_test_enabled", -1);
        }

        // -1 is the default passed above, meaning the setting was never stored; any stored value
        // other than 1 counts as disabled.
        if (contentUrlValue != -1) {
            return (contentUrlValue == 1);
        } else {
            // The value has not set by users, so we rely on the build-in option
            boolean boolValue = true;
            if (apiVersion >= 17) {
                // 4.2+
                try {
                    // With no stored value on API 17 and above, the platform default is read by
                    // reflection, and any reflection failure returns false instead of true.
                    Class<?> stateMachineClass = Class.forName("android.net.wifi.WifiWatchdogStateMachine");

                    Field role = stateMachineClass.getField("DEFAULT_POOR_NETWORK_AVOIDANCE_ENABLED");

                    if (!role.isAccessible())
                        role.setAccessible(true);

                    boolValue = role.getBoolean(null);
                } catch (IllegalAccessException e) {
                    return false;
                } catch (NoSuchFieldException e) {
                    return false;
                } catch (ClassNotFoundException e) {
                    return false;
                } catch (IllegalArgumentException e) {
                    return false;
                }
            } else
                boolValue = true;
            // for 4.0.3 and 4.0.4, the default value is true

            return boolValue;
        }
    }
	
	private static boolean activityExists(Context context, Intent intent) {
		return context.getPackageManager().resolveActivity(
		/* intent */intent,
		/* flags */PackageManager.MATCH_DEFAULT_ONLY) != null;
	}
	
	/**
	 * Returns an intent for the advanced Wi-Fi IP settings screen only if an activity resolves for
	 * it; otherwise it returns null, so callers must check before starting it.
	 */
	public static Intent showAdvancedWifiIfAvailable(Context context) {
		Intent intent = null;

		if (activityExists(context, intent = new Intent("android.settings.WIFI_IP_SETTINGS"))) {
			return intent;
		} else {
			return null;
		}
	}
}
