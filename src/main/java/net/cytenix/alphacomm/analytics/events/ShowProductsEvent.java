/*
 * Logs a "show_products" event for a provider, with the provider's id and name as ITEM_ID and
 * ITEM_NAME.
 */
package net.cytenix.alphacomm.analytics.events;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import net.cytenix.alphacomm.analytics.AnalyticsEvent;

public class ShowProductsEvent implements AnalyticsEvent {
    private static final String event = "show_products";

    private final String mProviderId;
    private final String mName;

    public ShowProductsEvent(String providerId, String name) {
        this.mProviderId = providerId;
        this.mName = name;
    }

    @Override
    public void trackEvent(FirebaseAnalytics firebaseAnalytics) {
        Bundle bundle = new Bundle();
        // ITEM_ID holds the provider id here, so the same key means a product in
        // SelectProductEvent and a provider in this event.
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, mProviderId);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, mName);
        firebaseAnalytics.logEvent(event, bundle);
    }
}
