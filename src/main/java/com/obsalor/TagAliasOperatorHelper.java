/*
 * Receives the results of the JPush tag, tag-check, alias and mobile-number operations and logs
 * each one. All four go through logResult, which logs at debug level when the error code is 0 and
 * at error level, with the code, otherwise. One instance is created lazily and shared.
 */
package com.obsalor;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;

import com.util.MyLog;

/**
 * One shared place where the JPush tag, alias and mobile-number operation results end up; each
 * result is logged with its sequence number and whether it succeeded (error code 0).
 */
public class TagAliasOperatorHelper {
    private static final String TAG = "TagAliasOperatorHelper";
    private static TagAliasOperatorHelper instance;

    /**
     * synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized TagAliasOperatorHelper getInstance() {
        if (instance == null) {
            instance = new TagAliasOperatorHelper();
        }
        return instance;
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        logResult("tag", jPushMessage);
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        logResult("check tag", jPushMessage);
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        logResult("alias", jPushMessage);
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        logResult("mobile number", jPushMessage);
    }

    private void logResult(String operation, JPushMessage jPushMessage) {
        // For example, an alias result with code 0 and sequence 5 logs "alias operation 5
        // succeeded".
        if (jPushMessage.getErrorCode() == 0) {
            MyLog.d(TAG, operation + " operation " + jPushMessage.getSequence() + " succeeded");
        } else {
            MyLog.e(TAG, operation + " operation " + jPushMessage.getSequence() + " failed, errorCode=" + jPushMessage.getErrorCode());
        }
    }
}
