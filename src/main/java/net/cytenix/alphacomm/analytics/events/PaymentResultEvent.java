/*
 * Logs a "payment_result" event whose "success" flag is the boolean given to the constructor.
 */
package net.cytenix.alphacomm.analytics.events;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import net.cytenix.alphacomm.analytics.AnalyticsEvent;

public class PaymentResultEvent implements AnalyticsEvent {
    private static final String event = "payment_result";

    private final boolean mResult;

    public PaymentResultEvent(boolean result) {
        this.mResult = result;
    }

    @Override
    public void trackEvent(FirebaseAnalytics firebaseAnalytics) {
        Bundle bundle = new Bundle();
        // Uses the same "success" key as EcommercePurchaseEvent, but here the value can be false.
        bundle.putBoolean("success", mResult);
        firebaseAnalytics.logEvent(event, bundle);
    }
}
