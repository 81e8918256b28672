/*
 * Builds the expandable detail view for one PayPal agreement. obtain inflates a fresh layout on
 * every call, attaches a phone-number text watcher, then fills in email, names, address and phone,
 * hiding the container of each empty value. getTitle returns the agreement label, which the email
 * field also shows. Equality and hash code delegate to the wrapped agreement.
 */
package net.cytenix.alphacomm.settings.payment;

import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.network.dto.PayPalAgreementDto;
import net.cytenix.alphacomm.utils.PhoneNumberTextWatcher;

public class PayPalInfoInflater implements IPaymentMethodInfoInflater {
    private final PayPalAgreementDto mPayPalAgreementDto;

    public PayPalInfoInflater(@NonNull PayPalAgreementDto payPalAgreementDto) {
        mPayPalAgreementDto = payPalAgreementDto;
    }

    @Override
    public String getTitle() {
        return mPayPalAgreementDto.getLabel();
    }

    @Override
    public View obtain(LayoutInflater inflater, View convertView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.i_paypal_info, parent, false);

        TextView phoneNumber = (TextView) view.findViewById(R.id.phone_number);
        // The watcher is attached before any text is set, so the msisdn value written below also
        // passes through it.
        phoneNumber.addTextChangedListener(new PhoneNumberTextWatcher(phoneNumber));

        // The label goes into the email field, and the same value is the header title.
        setValue(view, R.id.email_container, R.id.email, mPayPalAgreementDto.getLabel());
        setValue(view, R.id.first_name_container, R.id.first_name, mPayPalAgreementDto.getFirstname());
        setValue(view, R.id.last_name_container, R.id.last_name, mPayPalAgreementDto.getLastname());
        setValue(view, R.id.street_container, R.id.street, mPayPalAgreementDto.getStreet());
        // House number and post code share a row, hidden only when both are empty.
        setValue(view, R.id.house_number, R.id.house_number, mPayPalAgreementDto.getNumber());
        setValue(view, R.id.post_code, R.id.post_code, mPayPalAgreementDto.getZipcode());
        // Because the container id and the field id are the same above, an empty value hides only
        // that one field. The shared row is hidden here as a separate step. For example, number
        // "12" with an empty zipcode keeps the row and hides only the post code.
        if (TextUtils.isEmpty(mPayPalAgreementDto.getNumber()) && TextUtils.isEmpty(mPayPalAgreementDto.getZipcode())) {
            view.findViewById(R.id.house_number_container).setVisibility(View.GONE);
        }
        setValue(view, R.id.city_container, R.id.city, mPayPalAgreementDto.getCity());
        setValue(view, R.id.msisdn_container, R.id.phone_number, mPayPalAgreementDto.getMsisdn());

        return view;
    }

    /**
     * An empty or null value hides the view with containerId. Otherwise resId must name an
     * EditText, or the cast throws.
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

        PayPalInfoInflater that = (PayPalInfoInflater) o;

        return mPayPalAgreementDto.equals(that.mPayPalAgreementDto);
    }

    @Override
    public int hashCode() {
        return mPayPalAgreementDto.hashCode();
    }
}
