/*
 * Groups stored payment methods by kind: credit cards, PayPal agreements and SEPA direct debits.
 * Each array is returned as stored and may be null, so callers must check before iterating.
 */
package net.cytenix.alphacomm.network.dto;

import android.support.annotation.Nullable;

public class PaymentListDto {

    @Nullable
    private CreditCardDto[] mCreditcard;

    @Nullable
    private PayPalAgreementDto[] mPaypal;

    @Nullable
    private SepaDto[] mSepaDirectDebit;

    @Nullable
    public CreditCardDto[] getCreditcard() {
        return mCreditcard;
    }

    @Nullable
    public PayPalAgreementDto[] getPaypal() {
        return mPaypal;
    }

    @Nullable
    public SepaDto[] getSepaDirectDebit() {
        return mSepaDirectDebit;
    }

}
