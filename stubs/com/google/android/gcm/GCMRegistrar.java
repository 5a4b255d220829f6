/*
 * Stand-in for the GCM client's GCMRegistrar. Google's registration service is not reachable
 * here: register() gives this install a registration id of its own, keeps it, and hands it to the
 * app's GCMIntentService with the registration callback intent, as the client does.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import java.util.UUID;

public final class GCMRegistrar {
    private static final String PREFS = "gcm_standin";
    private static final String KEY_ID = "regId";

    private GCMRegistrar() {
    }

    /** Any device this runs on has the services the stand-in needs. */
    public static void checkDevice(Context context) {
    }

    /** Throws IllegalStateException when the manifest declares no GCMIntentService. */
    public static void checkManifest(Context context) {
        if (intentService(context) == null)
            throw new IllegalStateException("No GCMIntentService declared in the manifest");
    }

    private static String intentService(Context context) {
        try {
            ServiceInfo[] services = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
            // Only the services are searched here. GCM's checkManifest instead checks the app's
            // C2D_MESSAGE permission and its broadcast receivers.
            if (services != null) {
                for (ServiceInfo s : services) {
                    if (s.name.endsWith(GCMConstants.DEFAULT_INTENT_SERVICE_CLASS_NAME)) return s.name;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // no such package: no service
        }
        return null;
    }

    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_ID, "");
    }

    public static void register(Context context, String... senderIds) {
        String id = UUID.randomUUID().toString().replace("-", "");
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_ID, id).commit();
        Intent intent = new Intent(GCMConstants.INTENT_FROM_GCM_REGISTRATION_CALLBACK);
        intent.setClassName(context, intentService(context));
        intent.putExtra(GCMConstants.EXTRA_REGISTRATION_ID, id);
        context.startService(intent);
    }
}
