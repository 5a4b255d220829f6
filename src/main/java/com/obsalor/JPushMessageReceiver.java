/*
 * Receives the push SDK's results for tag, tag-check, alias and mobile-number operations and hands
 * each one to the TagAliasOperatorHelper singleton. Every callback logs its name, forwards the
 * message, then calls the superclass implementation, so the helper sees each result before the
 * base receiver does.
 */
package com.obsalor;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;

import com.util.MyLog;

public class JPushMessageReceiver extends cn.jpush.android.service.JPushMessageReceiver {

    /**
     * Combines the class name with this instance's hash code in hex, so log lines from separate
     * receiver instances can be told apart.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        MyLog.d(TAG, "onTagOperatorResult()");

        TagAliasOperatorHelper.getInstance().onTagOperatorResult(context, jPushMessage);

        super.onTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        MyLog.d(TAG, "onCheckTagOperatorResult()");
        TagAliasOperatorHelper.getInstance().onCheckTagOperatorResult(context, jPushMessage);
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        MyLog.d(TAG, "onAliasOperatorResult()");
        TagAliasOperatorHelper.getInstance().onAliasOperatorResult(context, jPushMessage);
        super.onAliasOperatorResult(context, jPushMessage);
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        MyLog.d(TAG, "onMobileNumberOperatorResult()");

        TagAliasOperatorHelper.getInstance().onMobileNumberOperatorResult(context, jPushMessage);
        super.onMobileNumberOperatorResult(context, jPushMessage);
    }
}
