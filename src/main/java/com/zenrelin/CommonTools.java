/*
 * Holds process-wide static state for a setup flow: one lazily created JswOmgWebController shared
 * by every caller, plus a home Wi-Fi name and password that one screen stores and a later screen
 * reads. Web account credentials are kept in the private "Preference" shared preferences file
 * under two keys. saveWebInfo both stores the credentials and calls login on the shared
 * controller. The getters and addCamDevice use the controller only if getWebController has already
 * created it; until then they return null or do nothing.
 */
package com.zenrelin;

import android.content.Context;
import android.content.SharedPreferences;

import com.velvalia.DatabaseHelper;
import com.velvalia.P2PDev;
import com.velvalia.app02hd.ActivityMain;

public class CommonTools {
    /**
     * Created by the first getWebController call with that call's Context and reused afterwards;
     * contexts passed in later calls are ignored.
     */
    private static JswOmgWebController webController;
    /**
     * These start as empty strings, so their getters return a non-null value until a setter stores
     * something else.
     */
    private static String strHomeWifi = "";
    private static String strWifiPassword = "";

    /**
     * Check-then-create: the controller is built once, and the same instance is returned on every
     * later call.
     */
    public static JswOmgWebController getWebController(Context context){
        if(webController == null)
            webController = new JswOmgWebController(context);
        return webController;
    }

    public static String getStrHomeWifi() {
        return strHomeWifi;
    }

    public static void setStrHomeWifi(String strHomeWifi) {
        CommonTools.strHomeWifi = strHomeWifi;
    }
    public static String getStrWifiPassword() {
        return strWifiPassword;
    }

    public static void setStrWifiPassword(String strWifiPassword) {
        CommonTools.strWifiPassword = strWifiPassword;
    }

    public static void addCamDevice(Context context)
    {
        // Does nothing when no screen has called getWebController yet, so no camera is built from
        // absent data.
        if(webController == null)
            return;

        P2PDev mDev = new P2PDev( context );
        mDev.setCam_name(webController.getName());
        mDev.setDev_id1(webController.getDid());
        mDev.setView_pwd(webController.getPassword());

        // The device joins the in-memory ActivityMain list only when the database insert returns a
        // non-negative row ID; otherwise the object is not kept.
        long rtID = DatabaseHelper.addCamera(context, mDev.getCam_name(), mDev.getDev_id1(), mDev.getView_pwd());
        mDev.set_id(rtID);
        if (rtID >= 0) {
            mDev.assembleUID();
            ActivityMain.ms_devs.add(mDev);
        }
    }

    public static String loadWebAccount(Context context) {
        // Returns an empty string when the key has never been saved.
        SharedPreferences settings = context.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        return settings.getString("webaccount", "");
    }

    public static String loadWebPassword(Context context) {
        SharedPreferences settings = context.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        return settings.getString("webpassword", "");
    }

    /**
     * Each key goes through its own edit and commit.
     */
    public static void saveWebInfo(Context context, String strAccount, String strPassword) {
        SharedPreferences settings = context.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        settings.edit().putString("webaccount", strAccount).commit();
        settings.edit().putString("webpassword", strPassword).commit();

        // Login starts only after both commits have returned, so the stored values already match
        // what login is given.
        getWebController(context).login(strAccount, strPassword);
    }

    public static String getDid() {
        // This and the three accessors below return null until getWebController has run at least
        // once.
        if(webController == null)
            return null;
        return webController.getDid();
    }

    public static String getPassword() {
        if(webController == null)
            return null;
        return webController.getPassword();
    }

    public static String getName() {
        if(webController == null)
            return null;
        return webController.getName();
    }

    public static String getToken() {
        if(webController == null)
            return null;

        return webController.getToken();
    }
}
