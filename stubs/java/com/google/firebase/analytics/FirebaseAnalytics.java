// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (Firebase Analytics; only AndroidX
// builds are served): not the real SDK. Events are kept in memory and written to the Android log;
// nothing is sent anywhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Process-wide event recorder; getLoggedEvents() returns what logEvent received, oldest first.
 */
public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics sInstance;

    private final List<Event> mEvents = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    @NonNull
    public static FirebaseAnalytics getInstance(@NonNull Context context) {
        synchronized (FirebaseAnalytics.class) {
            if (sInstance == null) {
                sInstance = new FirebaseAnalytics();
            }
            return sInstance;
        }
    }

    /**
     * Records a copy of params, so later changes to the caller's bundle do not alter the record.
     */
    public void logEvent(@NonNull String name, @Nullable Bundle params) {
        Event event = new Event(name, params == null ? null : new Bundle(params));
        synchronized (mEvents) {
            mEvents.add(event);
        }
        Log.i(TAG, "Logging event: " + event);
    }

    /**
     * A snapshot of the events logged so far.
     */
    @NonNull
    public List<Event> getLoggedEvents() {
        synchronized (mEvents) {
            return Collections.unmodifiableList(new ArrayList<>(mEvents));
        }
    }

    /**
     * One logEvent call: its name and its params (null when none were given).
     */
    public static final class Event {

        private final String mName;
        private final Bundle mParams;

        Event(String name, Bundle params) {
            mName = name;
            mParams = params;
        }

        public String getName() {
            return mName;
        }

        @Nullable
        public Bundle getParams() {
            return mParams;
        }

        @Override
        public String toString() {
            if (mParams == null) {
                return mName;
            }
            StringBuilder sb = new StringBuilder(mName).append(" {");
            boolean first = true;
            for (String key : mParams.keySet()) {
                if (!first) {
                    sb.append(", ");
                }
                sb.append(key).append('=').append(mParams.get(key));
                first = false;
            }
            return sb.append('}').toString();
        }
    }

    /**
     * Parameter names with the values of the real SDK.
     */
    public static class Param {

        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String PRICE = "price";

        protected Param() {
        }
    }
}
