/*
 * Stand-in for the GCM client's GCMBaseIntentService: an IntentService that hands the
 * registration callback and received messages to the app's callbacks.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService(String... senderIds) {
        // The sender ids are ignored here; the library keeps them for its getSenderIds.
        super("GCMIntentService");
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (GCMConstants.INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(action)) {
            String regId = intent.getStringExtra(GCMConstants.EXTRA_REGISTRATION_ID);
            if (regId != null) {
                onRegistered(context, regId);
            } else {
                String error = intent.getStringExtra("error");
                // A recoverable error is dropped here, where the library schedules a retry of the
                // registration with backoff.
                if (error != null && !onRecoverableError(context, error)) onError(context, error);
                else if (error == null) onUnregistered(context, GCMRegistrar.getRegistrationId(context));
            }
        } else if (GCMConstants.INTENT_FROM_GCM_MESSAGE.equals(action)) {
            if (GCMConstants.VALUE_DELETED_MESSAGES.equals(intent.getStringExtra(GCMConstants.EXTRA_SPECIAL_MESSAGE))) {
                onDeletedMessages(context, intent.getIntExtra(GCMConstants.EXTRA_TOTAL_DELETED, 0));
            } else {
                onMessage(context, intent);
            }
        }
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected void onDeletedMessages(Context context, int total) {
    }

    protected abstract void onError(Context context, String errorId);

    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }
}
