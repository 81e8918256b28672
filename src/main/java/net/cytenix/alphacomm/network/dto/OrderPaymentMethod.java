/*
 * Carries the payment method attached to an order: an id, a display name and a price, compared and
 * hashed by value over all three. PaymentMethodDto copies the name and price from it, and its
 * getCost divides that price by 100.
 */
package net.cytenix.alphacomm.network.dto;

import java.io.Serializable;
import java.math.BigDecimal;

public class OrderPaymentMethod implements Serializable {

    private String mId;
    private String mName;
    private BigDecimal mPrice;

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public BigDecimal getPrice() {
        return mPrice;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        OrderPaymentMethod that = (OrderPaymentMethod) o;
        if (mId != null ? !mId.equals(that.mId) : that.mId != null) {
            return false;
        }
        if (mName != null ? !mName.equals(that.mName) : that.mName != null) {
            return false;
        }
        // BigDecimal equality includes scale, so prices 2.5 and 2.50 make two methods unequal.
        return mPrice != null ? mPrice.equals(that.mPrice) : that.mPrice == null;

    }

    @Override
    public int hashCode() {
        // Combines id, name and price in that order, and each null adds 0, matching the fields
        // equals compares.
        int result = mId != null ? mId.hashCode() : 0;
        result = 31 * result + (mName != null ? mName.hashCode() : 0);
        result = 31 * result + (mPrice != null ? mPrice.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
               "mId='" + mId + '\'' +
               ", mName='" + mName + '\'' +
               ", mPrice=" + mPrice +
               '}';
    }
}
