package com.util;

import com.google.gson.Gson;

/**
 * Json 转换辅助类
 */
public class GsonUtil {
    /**
     * One shared instance serves every call; Gson keeps no state between conversions.
     */
    private static final Gson gson = new Gson();

    /** Maps a json text onto a new object of the given class; a malformed text throws. */
    public static <T> T jsonToBean(String json, Class<T> cls) {
        // A null text gives null.
        return gson.fromJson(json, cls);
    }
}
