/*
 * Logs a "select_product" event with id, name and price as Firebase's standard item parameters.
 */
package net.cytenix.alphacomm.analytics.events;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import net.cytenix.alphacomm.analytics.AnalyticsEvent;

public class SelectProductEvent implements AnalyticsEvent {
    private static final String event = "select_product";
    private final String mId;
    private final String mName;
    private final float mPrice;

    public SelectProductEvent(String id, String name, float price) {
        this.mId = id;
        this.mName = name;
        this.mPrice = price;
    }

    @Override
    public void trackEvent(FirebaseAnalytics firebaseAnalytics) {
        // All three values are always put in the Bundle. Unlike RepeatOrderEvent, a null id or
        // name or a zero price is sent as it is.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, mId);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, mName);
        // The price is stored as a float, so an amount like 9.99 is sent as the nearest float
        // value.
        bundle.putFloat(FirebaseAnalytics.Param.PRICE, mPrice);
        firebaseAnalytics.logEvent(event, bundle);
    }
}
