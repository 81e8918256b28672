/*
 * Holds auto top-up settings read from JSON: payment, payment alias, amount, balance and trigger
 * events. Every getter returns the stored value except getBalance, which replaces a missing
 * balance with zero and passes it through Utils.amountToPrice.
 */
package net.cytenix.alphacomm.network.dto;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.math.BigDecimal;

import net.cytenix.alphacomm.utils.Utils;

public class AutoTopUpDto {
    private String mPayment;
    private long mPaymentAlias;
    private BigDecimal mAmount;
    private BigDecimal mBalance;
    private AutoTopUpEventsDto mEvents;

    @Nullable
    public String getPayment() {
        return mPayment;
    }

    public long getPaymentAlias() {
        return mPaymentAlias;
    }

    @Nullable
    public BigDecimal getAmount() {
        return mAmount;
    }

    @NonNull
    public BigDecimal getBalance() {
        // The zero is written back to the field, so later calls skip this check and never return
        // null.
        if (mBalance == null) {
            mBalance = BigDecimal.ZERO;
        }
        return Utils.amountToPrice(mBalance);
    }

    @Nullable
    public AutoTopUpEventsDto getEvents() {
        return mEvents;
    }
}
