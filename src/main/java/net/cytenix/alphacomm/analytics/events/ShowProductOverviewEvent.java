/*
 * Logs a "show_product_overview" event that carries the fee given to the constructor.
 */
package net.cytenix.alphacomm.analytics.events;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import net.cytenix.alphacomm.analytics.AnalyticsEvent;

public class ShowProductOverviewEvent implements AnalyticsEvent {
    private static final String event = "show_product_overview";

    private final float mFee;

    public ShowProductOverviewEvent(float fee) {
        this.mFee = fee;
    }

    @Override
    public void trackEvent(FirebaseAnalytics firebaseAnalytics) {
        Bundle bundle = new Bundle();
        // "extra_fee" is a custom key, not one of the FirebaseAnalytics.Param constants, and a fee
        // of 0 is still sent.
        bundle.putFloat("extra_fee", mFee);
        firebaseAnalytics.logEvent(event, bundle);
    }
}
