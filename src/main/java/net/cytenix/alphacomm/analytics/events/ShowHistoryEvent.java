/*
 * Logs a "show_history" event that carries no parameters.
 */
package net.cytenix.alphacomm.analytics.events;

import com.google.firebase.analytics.FirebaseAnalytics;

import net.cytenix.alphacomm.analytics.AnalyticsEvent;

public class ShowHistoryEvent implements AnalyticsEvent{
    private static final String event = "show_history";

    @Override
    public void trackEvent(FirebaseAnalytics firebaseAnalytics) {
        // A null Bundle means only the event name is recorded.
        firebaseAnalytics.logEvent(event, null);
    }
}
