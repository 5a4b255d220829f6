/*
 * Reports whether an active network exists and relays network-change events to a single registered
 * listener.
 */
package com.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velvalia.app02hd.MainApplication;

/**
 * 网络判断工具类
 */

public class NetUtil {
    private static NetListenerCallback callback;

    public static boolean isNetworkAvailable(int[] netWorkType) {
        Context context = MainApplication.getInstance().getApplicationContext();
        // 获得网络连接服务
        if(context != null) {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connManager.getActiveNetworkInfo();
            if(info != null && netWorkType != null){
                // netWorkType serves as an out-parameter. Element 0 receives the
                // ConnectivityManager type constant when a network is active and is left untouched
                // otherwise.
                netWorkType[0] = info.getType();
            }
            return info == null ? false : true;
        }
        else{
            return false;
        }
    }

    public interface NetListenerCallback{
        public void netChanged();
    }

    //注册网络监听
    public static void regNetListener(NetListenerCallback callback){
        if(callback == null){
            return;
        }
        // Only one listener is kept: a new registration replaces the previous one, and null is
        // ignored, so a listener cannot be cleared this way.
        NetUtil.callback = callback;
    }

    public static void changeNetwork(){
        if(callback != null){
            callback.netChanged();
        }
    }
}
