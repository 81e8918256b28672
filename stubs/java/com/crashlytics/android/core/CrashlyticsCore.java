// Stand-in for com.crashlytics.android.core.CrashlyticsCore (Crashlytics SDK, not served in a
// usable form): not the real SDK. Nothing is sent anywhere; what it is given goes to the Android
// log.
package com.crashlytics.android.core;

import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

/**
 * Crash-reporting kit that writes user id, keys, log lines and exceptions to the Android log.
 * A disabled instance ignores everything.
 */
public class CrashlyticsCore extends Kit {

    private static final String TAG = "CrashlyticsCore";

    /**
     * Used when no instance was set up through Fabric.with, so callers never get null.
     */
    private static CrashlyticsCore sFallback;

    private final boolean mDisabled;
    private volatile String mUserIdentifier;
    private final Map<String, Object> mKeys = Collections.synchronizedMap(new HashMap<String, Object>());

    CrashlyticsCore(boolean disabled) {
        mDisabled = disabled;
    }

    /**
     * The kit given to Fabric.with; before that (or without one) a shared enabled instance.
     */
    public static CrashlyticsCore getInstance() {
        // Before Fabric.with this stub falls back to its own enabled instance; the real SDK's
        // getKit throws IllegalStateException there.
        CrashlyticsCore kit = Fabric.getKit(CrashlyticsCore.class);
        if (kit != null) {
            return kit;
        }
        synchronized (CrashlyticsCore.class) {
            if (sFallback == null) {
                sFallback = new CrashlyticsCore(false);
            }
            return sFallback;
        }
    }

    public void setUserIdentifier(String identifier) {
        mUserIdentifier = identifier;
        if (!mDisabled) {
            Log.i(TAG, "User identifier: " + identifier);
        }
    }

    public void setLong(String key, long value) {
        mKeys.put(key, value);
        if (!mDisabled) {
            Log.d(TAG, "Key " + key + " = " + value);
        }
    }

    public void log(int priority, String tag, String msg) {
        if (!mDisabled) {
            Log.println(priority, tag == null ? TAG : tag, msg == null ? "null" : msg);
        }
    }

    public void logException(Throwable throwable) {
        if (mDisabled) {
            return;
        }
        if (throwable == null) {
            Log.w(TAG, "logException called with a null throwable");
            return;
        }
        String user = mUserIdentifier;
        Log.e(TAG, "Non-fatal exception" + (user != null ? " (user " + user + ")" : "")
                + (mKeys.isEmpty() ? "" : ", keys " + mKeys), throwable);
    }

    public static class Builder {

        private boolean mDisabled;

        public Builder disabled(boolean isDisabled) {
            mDisabled = isDisabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(mDisabled);
        }
    }
}
