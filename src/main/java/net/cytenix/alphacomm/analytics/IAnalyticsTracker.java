/*
 * Defines the tracking API used to record screens, named or object events, and revenue metrics
 * given as BigDecimal amounts.
 */
package net.cytenix.alphacomm.analytics;

import android.support.annotation.NonNull;

import java.math.BigDecimal;

public interface IAnalyticsTracker {
    /**
     * Metric names meant for use as the first argument of trackMetric.
     */
    String REVENUE_METRIC_NAME = "Complete_revenue";
    String REVENUE_TOTAL_METRIC_NAME = "Complete_revenue_general";

    void trackScreen(@ScreenName String screenName);
    void trackEvent(@EventName String eventName, String param);
    void trackEvent(@EventName String eventName);
    void trackEvent(AnalyticsEvent event);
    void trackMetric(@NonNull String metricName, @NonNull String metricLabel, @NonNull BigDecimal price);
}
