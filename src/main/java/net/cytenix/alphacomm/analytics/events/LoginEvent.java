/*
 * Logs a "login" event that carries no parameters.
 */
package net.cytenix.alphacomm.analytics.events;

import com.google.firebase.analytics.FirebaseAnalytics;

import net.cytenix.alphacomm.analytics.AnalyticsEvent;

public class LoginEvent implements AnalyticsEvent {
    private static final String event = "login";

    @Override
    public void trackEvent(FirebaseAnalytics firebaseAnalytics) {
        // Passing null sends no parameters, so all login events look the same.
        firebaseAnalytics.logEvent(event, null);
    }
}
