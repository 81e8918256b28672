/*
 * Logs a "go_to_payment_provider" event that carries no parameters.
 */
package net.cytenix.alphacomm.analytics.events;

import com.google.firebase.analytics.FirebaseAnalytics;

import net.cytenix.alphacomm.analytics.AnalyticsEvent;

public class GoToPaymentProviderEvent implements AnalyticsEvent {
    private static final String event = "go_to_payment_provider";

    @Override
    public void trackEvent(FirebaseAnalytics firebaseAnalytics) {
        // Passing null instead of an empty Bundle sends the event with no parameters.
        firebaseAnalytics.logEvent(event, null);
    }
}
