/*
 * Thin wrappers over the Logger library that tag each message. Every method except the
 * one-argument e stays silent unless the static isPrint flag is set, and that flag is false until
 * something assigns it.
 */
package com.util;

import com.orhanobut.logger.Logger;

/**
 * 日志辅助类
 */
public class MyLog {

    public static boolean isPrint;
    public static void v(String tag, String msg) {
        if(isPrint) {
            Logger.t(tag).v(msg);
        }
    }

    public static void d(String tag, String msg) {
        if(isPrint) {
            Logger.t(tag).d(msg);
        }
    }

    public static void i(String tag, String msg) {
        if(isPrint) {
            Logger.t(tag).i(msg);
        }
    }

    public static void w(String tag, String msg) {
        if(isPrint) {
            Logger.t(tag).w(msg);
        }
    }

    public static void e(String tag, String msg) {
        if(isPrint) {
            Logger.t(tag).e(msg);
        }
    }
    /**
     * Logs even when isPrint is false, under an empty tag.
     */
    public static void e(String msg){
        Logger.t("").e(msg);
    }
    public static void json(String tag, String msg) {
        if(isPrint) {
            Logger.t(tag).json(msg);
        }
    }

    public static void xml(String tag, String s) {
        if(isPrint) {
            Logger.t(tag).xml(s);
        }
    }
}
