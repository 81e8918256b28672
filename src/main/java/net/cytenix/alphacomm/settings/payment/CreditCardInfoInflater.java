/*
 * Builds the expandable detail view for one saved credit card. obtain inflates a fresh layout on
 * every call and fills in brand, number, name and expiry, hiding the container of any field whose
 * value is null or empty. getTitle gives the card number for the collapsed header. Equality
 * delegates to the wrapped card record.
 */
package net.cytenix.alphacomm.settings.payment;

import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.network.dto.CreditCardDto;

public class CreditCardInfoInflater implements IPaymentMethodInfoInflater {
    private final CreditCardDto mCreditCardDto;

    public CreditCardInfoInflater(@NonNull CreditCardDto creditCardDto) {
        mCreditCardDto = creditCardDto;
    }

    @Override
    public String getTitle() {
        return mCreditCardDto.getCardNumber();
    }


    @Override
    public View obtain(LayoutInflater inflater, View convertView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.i_creditcard_info, parent, false);

        setValue(view, R.id.card_type_container, R.id.type, mCreditCardDto.getCardBrand());
        setValue(view, R.id.card_number_container, R.id.card_number, mCreditCardDto.getCardNumber());
        setValue(view, R.id.name_container, R.id.name, mCreditCardDto.getCardName());
        setValue(view, R.id.expiry_container, R.id.expiry, mCreditCardDto.getCardExp());

        return view;
    }

    /**
     * An empty or null value hides the whole container with containerId. Otherwise the text goes
     * into the view with resId, which must be an EditText or the cast throws.
     */
    private void setValue(View view, @IdRes int containerId, @IdRes int resId, String value) {
        if (TextUtils.isEmpty(value))
            view.findViewById(containerId).setVisibility(View.GONE);
        else
            ((EditText) view.findViewById(resId)).setText(value);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CreditCardInfoInflater that = (CreditCardInfoInflater) o;

        // Two inflaters are equal when their card records are equal, and PaymentSettingsField
        // equality builds on this.
        return mCreditCardDto.equals(that.mCreditCardDto);
    }

    @Override
    public int hashCode() {
        return mCreditCardDto.hashCode();
    }
}
