package net.cytenix.alphacomm.shop.payment.fields;

import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.shop.payment.fields.base.FieldInfo;

/**
 * Salutation of the payer. The first row of the spinner is a prompt, so the user has to choose;
 * the value is "female" or "male".
 */
public class GenderField extends FieldInfo<Spinner> {

    /**
     * Values by spinner position; position 0 is the prompt.
     */
    private static final String[] VALUES = {null, "female", "male"};

    public GenderField(String name, ViewGroup container, @IdRes int viewId) {
        super(name, container, viewId);
        // Order must match VALUES: row 0 prompt, row 1 female, row 2 male.
        CharSequence[] labels = {
                getString(R.string.payment_field_gender_prompt),
                getString(R.string.payment_field_gender_female),
                getString(R.string.payment_field_gender_male)
        };
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        getView().setAdapter(adapter);
    }

    @Override
    public boolean validate() {
        // -1 (nothing selected) fails as well as the prompt row.
        boolean valid = getView().getSelectedItemPosition() > 0;
        if (!valid) {
            // The error goes on the row view the spinner shows, a TextView with
            // simple_spinner_item.
            View selected = getView().getSelectedView();
            if (selected instanceof TextView) {
                ((TextView) selected).setError(getString(R.string.payment_field_gender_error));
            }
        }
        return valid;
    }

    /**
     * "female" or "male"; null while the prompt is selected.
     */
    @Nullable
    @Override
    public String getValue() {
        int position = getView().getSelectedItemPosition();
        // A row beyond VALUES gives null rather than throwing.
        return position > 0 && position < VALUES.length ? VALUES[position] : null;
    }
}
