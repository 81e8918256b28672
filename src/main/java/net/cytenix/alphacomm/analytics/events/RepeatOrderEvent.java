/*
 * Logs a "repeat_order" event. The item id, item name and price parameters are included only when
 * the constructor filled them all.
 */
package net.cytenix.alphacomm.analytics.events;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import net.cytenix.alphacomm.analytics.AnalyticsEvent;

public class RepeatOrderEvent implements AnalyticsEvent{
    private static final String event = "repeat_order";

    private final String mId;
    private final String mName;
    private final float mPrice;

    public RepeatOrderEvent(String id, String name, float price) {
        this.mId = id;
        this.mName = name;
        this.mPrice = price;
    }

    /**
     * The no-argument form leaves the fields null and zero, so trackEvent takes the branch with no
     * parameters.
     */
    public RepeatOrderEvent() {
        this.mId = null;
        this.mName = null;
        this.mPrice = 0.0f;
    }

    @Override
    public void trackEvent(FirebaseAnalytics firebaseAnalytics) {
        // If any field is missing, none are sent. For example, id "7", name "X" and price 0.0f
        // give an event with no Bundle, because a price of exactly zero counts as missing.
        if (mId == null || mName == null || mPrice == 0.0f){
            firebaseAnalytics.logEvent(event, null);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, mId);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, mName);
            bundle.putFloat(FirebaseAnalytics.Param.PRICE, mPrice);
            firebaseAnalytics.logEvent(event, bundle);
        }

    }
}
