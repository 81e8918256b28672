/*
 * Logs a "change_products_type" event whose ITEM_NAME parameter carries the name given to the
 * constructor.
 */
package net.cytenix.alphacomm.analytics.events;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import net.cytenix.alphacomm.analytics.AnalyticsEvent;

public class ChangeProductsTypeEvent implements AnalyticsEvent {
    private static final String event = "change_products_type";

    private final String mName;

    public ChangeProductsTypeEvent(String name) {
        this.mName = name;
    }

    @Override
    public void trackEvent(FirebaseAnalytics firebaseAnalytics) {
        Bundle bundle = new Bundle();
        // The name is stored without checks and passed on exactly as given, including a null.
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, mName);
        firebaseAnalytics.logEvent(event, bundle);
    }
}
