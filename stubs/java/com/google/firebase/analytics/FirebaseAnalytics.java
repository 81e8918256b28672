// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (Firebase Analytics; only AndroidX
// builds are served): not the real SDK. Events are recorded in memory and written to the Android
// log; nothing is sent anywhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide event recorder.
 */
public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics sInstance;

    /**
     * Each logged event as "name Bundle[{params}]", oldest first.
     */
    private final List<String> mEvents = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    @NonNull
    public static synchronized FirebaseAnalytics getInstance(@NonNull Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public void logEvent(@NonNull String name, @Nullable Bundle params) {
        String event = params == null ? name : name + " " + params;
        synchronized (mEvents) {
            mEvents.add(event);
        }
        Log.i(TAG, "Logging event: " + event);
    }

    /**
     * Parameter names with the values of the real SDK.
     */
    public static class Param {

        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String PRICE = "price";
    }
}
