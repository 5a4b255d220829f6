package com.lanmelix.uitls;

import android.os.Build;

/**
 * 用途：手机Android的SDK版本工具类
 */
public class AndrVersionUtil
{
    public static boolean isAboveAndrP() {
        // True on Android 9 and every later release.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public static boolean isAboveAndrM()
    {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
