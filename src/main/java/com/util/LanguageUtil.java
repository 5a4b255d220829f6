/*
 * Reports whether the current resource locale's language code ends with "en".
 */
package com.util;

import com.velvalia.app02hd.MainApplication;

/**
 * 语言判断工具类
 */

public class LanguageUtil {
    public static boolean isEnglish(){
        if(MainApplication.getInstance().getResources().getConfiguration().locale.getLanguage().endsWith("en")){
            return true;
        }
        else{
            return false;
        }
    }
}
