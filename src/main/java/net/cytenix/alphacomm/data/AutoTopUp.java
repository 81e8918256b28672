/*
 * Holds one phone number's automatic top-up state: the target amount, current balance, trigger
 * events, payment options and payment, all nullable except the number. An instance is either built
 * directly with amount and events, or created with only the number and later filled from an
 * AutoTopUpDto. isLoaded reports whether that fill has supplied balance, events and options. clear
 * resets everything except the number so the same instance can be refilled.
 */
package net.cytenix.alphacomm.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Serializable;
import java.math.BigDecimal;

import net.cytenix.alphacomm.network.dto.AutoTopUpDto;
import net.cytenix.alphacomm.network.dto.AutoTopUpEventsDto;
import net.cytenix.alphacomm.network.dto.AutoTopUpOptionsDto;
import net.cytenix.alphacomm.utils.Utils;

public class AutoTopUp implements Serializable {
    private String mMsisdn;
    @Nullable
    private BigDecimal mAmount;
    @Nullable
    private BigDecimal mBalance;
    @Nullable
    private AutoTopUpEventsDto mEvents;
    @Nullable
    private AutoTopUpOptionsDto mOptions;
    @Nullable
    private String mPayment;

    public AutoTopUp(@NonNull final String msisdn,
                     @NonNull final BigDecimal targetAmount,
                     @NonNull final AutoTopUpEventsDto event) {
        mMsisdn = msisdn;
        mAmount = targetAmount;
        mEvents = event;
    }

    public AutoTopUp(@NonNull final String msisdn) {
        mMsisdn = msisdn;
    }

    public void setOptions(@Nullable AutoTopUpOptionsDto options) {
        mOptions = options;
    }

    public void setPayment(@Nullable String payment) {
        mPayment = payment;
    }

    @NonNull
    public String getMsisdn() {
        return mMsisdn;
    }

    @NonNull
    public BigDecimal getAmount() {
        // A missing amount is replaced by zero and stored, so later calls and getPrice never see
        // null.
        if (mAmount == null) {
            mAmount = BigDecimal.ZERO;
        }
        return mAmount;
    }

    @NonNull
    public BigDecimal getPrice() {
        return Utils.amountToPrice(getAmount());
    }

    @Nullable
    public BigDecimal getBalance() {
        return mBalance;
    }

    @Nullable
    public AutoTopUpEventsDto getEvents() {
        return mEvents;
    }

    @Nullable
    public AutoTopUpOptionsDto getOptions() {
        return mOptions;
    }

    @Nullable
    public String getPayment() {
        return mPayment;
    }

    /**
     * Neither the three-argument constructor nor the matching fill overload sets balance or
     * options, so only a fill from the DTO can make this true.
     */
    public boolean isLoaded() {
        return getBalance() != null && mEvents != null && mOptions != null;
    }

    public void fill(@NonNull AutoTopUpDto autoTopUp) {
        mAmount = autoTopUp.getAmount();
        mBalance = autoTopUp.getBalance();
        mEvents = autoTopUp.getEvents();
        // Options are rebuilt from the payment alias alone rather than taken whole from the
        // response.
        mOptions = new AutoTopUpOptionsDto(autoTopUp.getPaymentAlias());
        mPayment = autoTopUp.getPayment();
    }

    /**
     * Fills this instance with the given values.
     *
     * @param msisdn the phone number to be topped up
     */
    public void fill(@NonNull final String msisdn,
                     @NonNull final BigDecimal targetAmount,
                     @NonNull final AutoTopUpEventsDto event) {
        // Unlike the DTO overload, this leaves balance, options and payment untouched, so values
        // from an earlier fill survive.
        mMsisdn = msisdn;
        mAmount = targetAmount;
        mEvents = event;
    }

    public void clear() {
        mAmount = null;
        mBalance = null;
        mEvents = null;
        mOptions = null;
        mPayment = null;
    }
}
