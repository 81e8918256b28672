/*
 * Logs a "select_payment_method" event that carries the chosen method's id as ITEM_ID.
 */
package net.cytenix.alphacomm.analytics.events;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import net.cytenix.alphacomm.analytics.AnalyticsEvent;

public class SelectPaymentMethodEvent implements AnalyticsEvent{
    private static final String event = "select_payment_method";
    private final String mPaymentMethodId;

    public SelectPaymentMethodEvent(String paymentMethodId) {

        this.mPaymentMethodId = paymentMethodId;
    }

    @Override
    public void trackEvent(FirebaseAnalytics firebaseAnalytics) {
        Bundle bundle = new Bundle();
        // ITEM_ID here holds a payment method id, not a product id, so reports that read this key
        // must check the event name.
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, mPaymentMethodId);
        firebaseAnalytics.logEvent(event, bundle);
    }
}
