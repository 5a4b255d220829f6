/*
 * Holds a single AuthState, read lazily as JSON from a private preferences file and written back
 * on every replace. The registration update goes through replace too, so the saved copy and the
 * in-memory one stay alike. The instance methods synchronize on the one instance.
 */
package com.zenrelin.wizard;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.RegistrationResponse;

import org.json.JSONException;

/**
 * Keeps the one AuthState of the cloud drive sign-in, saved in preferences so it outlives the
 * screen; CloudSettingWeb replaces it when a sign-in starts and updates it after registration.
 */
public class AuthStateManager {
    private static final String TAG = "AuthStateManager";
    private static final String STORE_NAME = "AuthState";
    private static final String KEY_STATE = "state";
    private static AuthStateManager instance;

    private final SharedPreferences mPrefs;
    private AuthState mCurrent;

    public static synchronized AuthStateManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the singleton holds no activity.
            instance = new AuthStateManager(context.getApplicationContext());
        }
        return instance;
    }

    private AuthStateManager(Context context) {
        mPrefs = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
    }

    public synchronized AuthState getCurrent() {
        if (mCurrent == null) {
            String json = mPrefs.getString(KEY_STATE, null);
            // Set before parsing, so missing or unreadable JSON leaves an empty AuthState rather
            // than null.
            mCurrent = new AuthState();
            if (json != null) {
                try {
                    mCurrent = AuthState.jsonDeserialize(json);
                } catch (JSONException e) {
                    Log.w(TAG, "Saved state is unreadable, starting afresh");
                }
            }
        }
        return mCurrent;
    }

    public synchronized AuthState replace(AuthState state) {
        // commit writes synchronously, so the state is on disk before the caller goes on.
        mPrefs.edit().putString(KEY_STATE, state.jsonSerializeString()).commit();
        mCurrent = state;
        return state;
    }

    public synchronized AuthState updateAfterRegistration(RegistrationResponse response, AuthorizationException ex) {
        AuthState current = getCurrent();
        // A failed registration leaves the state as it was and saves nothing.
        if (ex != null) {
            return current;
        }
        current.update(response);
        return replace(current);
    }
}
