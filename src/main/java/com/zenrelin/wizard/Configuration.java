/*
 * Reads a JSON resource once, in the constructor, and answers each setting from it. Empty or
 * absent keys come back as null, and URIs are parsed from their strings. A missing or malformed
 * resource fails construction instead of failing later.
 */
package com.zenrelin.wizard;

import android.content.Context;
import android.net.Uri;

import net.openid.appauth.connectivity.ConnectionBuilder;
import net.openid.appauth.connectivity.DefaultConnectionBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The sign-in settings of one cloud drive, read from its JSON file in res/raw: client id, scope,
 * the authorization service's endpoints (or its discovery document) and extra request parameters.
 */
public class Configuration {
    private final JSONObject mConfig;

    public Configuration(Context context, int configResId) {
        // try-with-resources closes the raw stream whether reading succeeds or not.
        try (InputStream in = context.getResources().openRawResource(configResId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // Reads in 1 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            mConfig = new JSONObject(out.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            // IO and JSON errors become an unchecked exception, so a bad file stops the caller at
            // construction.
            throw new IllegalStateException("Unreadable auth configuration", e);
        }
    }

    private String get(String key) {
        String value = mConfig.optString(key, "");
        // Folds an empty value into null, so callers test only for null: "client_id": "" gives
        // null, as a missing key does.
        return value.isEmpty() ? null : value;
    }

    private Uri getUri(String key) {
        String value = get(key);
        return value == null ? null : Uri.parse(value);
    }

    /** Null when the client registers itself with the service. */
    public String getClientId() {
        return get("client_id");
    }

    public String getScope() {
        return get("authorization_scope");
    }

    public Uri getDiscoveryUri() {
        return getUri("discovery_uri");
    }

    public Uri getAuthEndpointUri() {
        return getUri("authorization_endpoint_uri");
    }

    public Uri getTokenEndpointUri() {
        return getUri("token_endpoint_uri");
    }

    public Uri getRegistrationEndpointUri() {
        return getUri("registration_endpoint_uri");
    }

    public Map<String, String> getAdditionalParameters() {
        // A new map on each call, empty when the JSON has no additional_parameters object;
        // optString turns non-string values into their string form.
        Map<String, String> params = new HashMap<String, String>();
        JSONObject extra = mConfig.optJSONObject("additional_parameters");
        if (extra != null) {
            for (Iterator<String> it = extra.keys(); it.hasNext(); ) {
                String key = it.next();
                params.put(key, extra.optString(key));
            }
        }
        return params;
    }

    public ConnectionBuilder getConnectionBuilder() {
        return DefaultConnectionBuilder.INSTANCE;
    }
}
