package net.cytenix.alphacomm.basic;

import android.support.annotation.NonNull;

import net.cytenix.alphacomm.data.Order;

/**
 * Navigation entry points that fragments pass on to their host activity.
 */
public interface IAppNavigation {
    void navigateToAutoTopUp();

    /**
     * @param order order
     * @return true if navigated successfully, otherwise - false
     */
    boolean navigateToPaymentMethods(@NonNull Order order);
}
