/*
 * Logs an "ecommerce_purchase" event that always has success set to true.
 */
package net.cytenix.alphacomm.analytics.events;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import net.cytenix.alphacomm.analytics.AnalyticsEvent;

public class EcommercePurchaseEvent implements AnalyticsEvent {
    private static final String event = "ecommerce_purchase";

    @Override
    public void trackEvent(FirebaseAnalytics firebaseAnalytics) {
        Bundle bundle = new Bundle();
        // The value is hard-coded, so this event can't report a failed purchase;
        // PaymentResultEvent carries a result flag instead.
        bundle.putBoolean("success", true);
        firebaseAnalytics.logEvent(event, bundle);
    }
}
