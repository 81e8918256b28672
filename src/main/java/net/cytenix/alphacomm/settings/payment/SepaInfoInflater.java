/*
 * Builds the detail view of one SEPA direct debit from a SepaDto. Each bank and address value
 * fills its text field, and a row whose value is null or empty is hidden. The account holder
 * serves as the title, and equality and hashing delegate to the DTO.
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
import net.cytenix.alphacomm.network.dto.SepaDto;

public class SepaInfoInflater implements IPaymentMethodInfoInflater {

    private final SepaDto mSepaDto;

    public SepaInfoInflater(@NonNull SepaDto sepaDto) {
        mSepaDto = sepaDto;
    }

    @Override
    public View obtain(LayoutInflater inflater, View convertView, ViewGroup parent) {
        // The layout is inflated with the parent's layout parameters but is not attached to the
        // parent.
        ViewGroup sepaView = (ViewGroup) inflater.inflate(R.layout.i_sepa_info, parent, false);

        setValue(sepaView, R.id.account_holder_container, R.id.account_holder, mSepaDto.getAccountHolder());
        setValue(sepaView, R.id.iban_container, R.id.iban, mSepaDto.getIban());
        setValue(sepaView, R.id.bic_container, R.id.bic, mSepaDto.getBic());
        setValue(sepaView, R.id.bank_container, R.id.bank, mSepaDto.getBankName());

        setValue(sepaView, R.id.first_name_container, R.id.first_name, mSepaDto.getFirstname());
        setValue(sepaView, R.id.last_name_container, R.id.last_name, mSepaDto.getLastname());
        setValue(sepaView, R.id.street_container, R.id.street, mSepaDto.getStreet());
        // House number and post code share a row, hidden only when both are empty.
        setValue(sepaView, R.id.house_number, R.id.house_number, mSepaDto.getNumber());
        setValue(sepaView, R.id.post_code, R.id.post_code, mSepaDto.getZipcode());
        if (TextUtils.isEmpty(mSepaDto.getNumber()) && TextUtils.isEmpty(mSepaDto.getZipcode())) {
            sepaView.findViewById(R.id.house_number_container).setVisibility(View.GONE);
        }
        setValue(sepaView, R.id.city_container, R.id.city, mSepaDto.getCity());

        return sepaView;
    }

    /**
     * TextUtils.isEmpty treats null as empty, so a missing value hides the container with GONE,
     * which also removes its space. Otherwise the view under valueId is cast to EditText and given
     * the value.
     */
    private void setValue(View view, @IdRes int containerId, @IdRes int valueId, String value) {
        if (TextUtils.isEmpty(value)) {
            view.findViewById(containerId).setVisibility(View.GONE);
        } else {
            ((EditText) view.findViewById(valueId)).setText(value);
        }
    }

    @Override
    public String getTitle() {
        return mSepaDto.getAccountHolder();
    }

    @Override
    public boolean equals(Object o) {
        // Two inflaters are equal exactly when their DTOs are equal, which matches hashCode below;
        // the classes must match exactly, so a subclass never equals this one.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SepaInfoInflater that = (SepaInfoInflater) o;

        return mSepaDto.equals(that.mSepaDto);

    }

    @Override
    public int hashCode() {
        return mSepaDto.hashCode();
    }
}
