/*
 * Describes one analytics event that logs itself through a given FirebaseAnalytics instance.
 */
package net.cytenix.alphacomm.analytics;

import com.google.firebase.analytics.FirebaseAnalytics;

public interface AnalyticsEvent {
    void trackEvent(FirebaseAnalytics firebaseAnalytics);
}
