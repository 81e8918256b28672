/*
 * Models one row of the payment settings list: a payment type with its icon and label strings,
 * plus an id and a detail inflater for a saved method. The static factories build either a single
 * placeholder (id 0, no inflater, not existing) or one field per record passed in. Two mutable
 * flags, exist and executing, drive the label choice and the adapter's child count and delete
 * button. Both flags take part in equals and hashCode, so a field's hash changes when either is
 * set.
 */
package net.cytenix.alphacomm.settings.payment;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.network.dto.CreditCardDto;
import net.cytenix.alphacomm.network.dto.PayPalAgreementDto;
import net.cytenix.alphacomm.network.dto.SepaDto;

public class PaymentSettingsField {
    public static enum Type {
        PAY_PAL, CREDIT_CARD, SEPA
    }

    /**
     * Zero for placeholders. Neither the id nor the type is part of equals or hashCode.
     */
    private final long mId;
    private final int mDrawableId;
    private final int mResId;
    private final int mNoDataResId;
    private final Type mType;
    @Nullable
    private final IPaymentMethodInfoInflater mPaymentMethodInflater;

    /**
     * False for placeholders and true for fields built from records; setIsExist can change it
     * later.
     */
    private boolean mIsExist;
    /**
     * Starts false, and the adapter hides the delete button while it is true.
     */
    private boolean mIsExecuting;

    //<editor-fold desc="Factory">
    public static PaymentSettingsField[] newPayPal() {
        // Wraps the single placeholder in an array, matching the return type of newPayPals.
        int drawableId = R.drawable.payment_paypal;
        int resId = R.string.payment_method_paypal;
        int noDataResId = R.string.add_paypal;
        return new PaymentSettingsField[]{
                new PaymentSettingsField(0, false, drawableId, resId, noDataResId, Type.PAY_PAL, null)
        };
    }

    /**
     * Builds one field per agreement, keyed by its PayPal id. A null entry is skipped and leaves
     * null at that index, so [a, null, b] yields a three-element array with null in the middle.
     */
    public static PaymentSettingsField[] newPayPals(@NonNull PayPalAgreementDto[] payPalAgreementDtos) {
        final PaymentSettingsField[] paymentSettings = new PaymentSettingsField[payPalAgreementDtos.length];
        for (int i = 0; i < payPalAgreementDtos.length; i++) {
            final PayPalAgreementDto payPalAgreementDto = payPalAgreementDtos[i];
            if (payPalAgreementDto == null) continue;
            final PayPalInfoInflater payPalInfoInflater = new PayPalInfoInflater(payPalAgreementDto);
            final int drawableId = R.drawable.payment_paypal;
            final int resId = R.string.payment_method_paypal;
            final int noDataResId = R.string.add_paypal;
            paymentSettings[i] = new PaymentSettingsField(payPalAgreementDto.getPaypalId(), true,
                    drawableId, resId, noDataResId, Type.PAY_PAL, payPalInfoInflater);
        }
        return paymentSettings;
    }

    public static PaymentSettingsField[] newCreditCards() {
        int drawableId = R.drawable.payment_creditcard;
        int resId = R.string.payment_method_creditcard;
        int noDataResId = R.string.add_credit_card;
        return new PaymentSettingsField[]{
                new PaymentSettingsField(0, false, drawableId, resId, noDataResId, Type.CREDIT_CARD, null)
        };
    }

    /**
     * Same pattern as newPayPals, using the card id, and null entries leave null slots. The
     * overload without arguments returns the placeholder.
     */
    public static PaymentSettingsField[] newCreditCards(@NonNull CreditCardDto[] creditCardDtos) {
        final PaymentSettingsField[] paymentSettings = new PaymentSettingsField[creditCardDtos.length];
        for (int i = 0; i < creditCardDtos.length; i++) {
            final CreditCardDto creditCardDto = creditCardDtos[i];
            if (creditCardDto == null) continue;
            final CreditCardInfoInflater creditCardInfoInflater = new CreditCardInfoInflater(creditCardDto);
            final int drawableId = R.drawable.payment_creditcard;
            final int resId = R.string.payment_method_creditcard;
            final int noDataResId = R.string.add_credit_card;
            paymentSettings[i] = new PaymentSettingsField(creditCardDto.getCardId(), true,
                    drawableId, resId, noDataResId, Type.CREDIT_CARD, creditCardInfoInflater);
        }
        return paymentSettings;
    }

    public static PaymentSettingsField[] newSepa() {
        int drawableId = R.drawable.payment_sepa;
        int resId = R.string.payment_method_sepa;
        int noDataResId = R.string.add_sepa;
        return new PaymentSettingsField[]{
                new PaymentSettingsField(0, false, drawableId, resId, noDataResId, Type.SEPA, null)
        };
    }

    /**
     * Same pattern as the card factory, using the SEPA id. The array is read without a null check,
     * so a null argument throws.
     */
    public static PaymentSettingsField[] newSepa(SepaDto[] sepaDtos) {
        final PaymentSettingsField[] paymentSettings = new PaymentSettingsField[sepaDtos.length];
        for (int i = 0; i < sepaDtos.length; i++) {
            final SepaDto sepaDto = sepaDtos[i];
            if (sepaDto == null) continue;
            final SepaInfoInflater sepaInfoInflater = new SepaInfoInflater(sepaDto);
            final int drawableId = R.drawable.payment_sepa;
            final int resId = R.string.payment_method_sepa;
            final int noDataResId = R.string.add_sepa;
            paymentSettings[i] = new PaymentSettingsField(sepaDto.getSepaId(), true,
                    drawableId, resId, noDataResId, Type.SEPA, sepaInfoInflater);
        }
        return paymentSettings;
    }

    //</editor-fold>

    private PaymentSettingsField(long id, boolean isExist, int drawableId, int resId, int noDataResId,
                                 Type type, @Nullable IPaymentMethodInfoInflater paymentMethodInflater) {
        // The constructor is private, so instances come only from the factories, and each starts
        // with executing set to false.
        mId = id;
        mIsExist = isExist;
        mDrawableId = drawableId;
        mResId = resId;
        mNoDataResId = noDataResId;
        mType = type;
        mPaymentMethodInflater = paymentMethodInflater;
        mIsExecuting = false;
    }

    public long getId() {
        return mId;
    }

    public void setIsExist(boolean isExist) {
        mIsExist = isExist;
    }

    public int getDrawableId() {
        return mDrawableId;
    }

    public int getTextResId() {
        // Picks the label by state: existing fields show the method name, all others the no-data
        // string. Calling setIsExist(false) on a saved field switches its label.
        return mIsExist ? mResId : mNoDataResId;
    }

    public boolean isExist() {
        return mIsExist;
    }

    public boolean isExecuting() {
        return mIsExecuting;
    }

    public void setIsExecuting(boolean isExecuting) {
        mIsExecuting = isExecuting;
    }

    public Type getType() {
        return mType;
    }

    @Nullable
    public IPaymentMethodInfoInflater getPaymentMethodInflater() {
        return mPaymentMethodInflater;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PaymentSettingsField that = (PaymentSettingsField) o;

        // Equality compares exist, executing, the three resource ids and the inflater (which
        // compares the wrapped record); id and type are not compared.
        if (mIsExist != that.mIsExist) return false;
        if (mDrawableId != that.mDrawableId) return false;
        if (mResId != that.mResId) return false;
        if (mNoDataResId != that.mNoDataResId) return false;
        if (mIsExecuting != that.mIsExecuting) return false;
        // Null-safe inflater check: equal when both inflaters are null, or when this one is
        // non-null and equals the other.
        return !(mPaymentMethodInflater != null ?
                        !mPaymentMethodInflater.equals(that.mPaymentMethodInflater) : that.mPaymentMethodInflater != null);

    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, using the usual multiply-by-31 chain, so
        // equal fields hash alike. A placeholder's hash changes once setIsExist(true) is called.
        int result = (mIsExist ? 1 : 0);
        result = 31 * result + mDrawableId;
        result = 31 * result + mResId;
        result = 31 * result + mNoDataResId;
        result = 31 * result + (mPaymentMethodInflater != null ? mPaymentMethodInflater.hashCode() : 0);
        result = 31 * result + (mIsExecuting ? 1 : 0);
        return result;
    }
}
