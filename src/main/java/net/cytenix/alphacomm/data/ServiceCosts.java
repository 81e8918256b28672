/*
 * Immutable pair of a display title and an integer price for a service fee line; Order creates one
 * from a product's positive service amount, truncated to int.
 */
package net.cytenix.alphacomm.data;

import java.io.Serializable;

public class ServiceCosts implements Serializable {

    private final String mTitle;
    private final int mPrice;

    public ServiceCosts(final String title, final int price) {
        mTitle = title;
        mPrice = price;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getPrice() {
        return mPrice;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "mTitle='" + mTitle + '\'' +
                ", mPrice=" + mPrice +
                '}';
    }
}
