/*
 * Stand-in for the JPush client's JPushMessageReceiver: the broadcast receiver base through which
 * the client reports tag, alias and mobile-number operation results. The stand-in client runs no
 * such operations, so the callbacks are only the base the app's receiver extends.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    /**
     * This stub leaves it empty. JPush's own receiver dispatches results to the callbacks below.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
    }
}
