package net.cytenix.alphacomm.shop.payment.fields;

import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.network.dto.BankDto;
import net.cytenix.alphacomm.shop.payment.fields.base.FieldInfo;

/**
 * iDEAL bank chooser. The first row of the spinner is a prompt, so the user has to choose; the
 * value is the chosen bank's id. Without banks only the prompt is shown and validation fails.
 */
public class BankField extends FieldInfo<Spinner> {

    private final BankDto[] mBanks;

    public BankField(String name, ViewGroup container, @IdRes int viewId,
                     @Nullable BankDto[] bankList) {
        super(name, container, viewId);
        // A null list becomes an empty one, so the spinner still gets its prompt row and the
        // lookups below never see null.
        mBanks = bankList != null ? bankList : new BankDto[0];

        // One row more than banks, for the prompt: bank i sits at row i + 1, so three banks give
        // four rows.
        CharSequence[] labels = new CharSequence[mBanks.length + 1];
        labels[0] = getString(R.string.payment_field_bank_prompt);
        for (int i = 0; i < mBanks.length; i++) {
            labels[i + 1] = mBanks[i].getName();
        }
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        getView().setAdapter(adapter);
    }

    /**
     * The selected bank, or null while the prompt is selected.
     */
    @Nullable
    public BankDto getSelectedBank() {
        int position = getView().getSelectedItemPosition();
        // Row 0 is the prompt and -1 means nothing selected; both give null. Row n maps to
        // mBanks[n - 1].
        return position > 0 && position <= mBanks.length ? mBanks[position - 1] : null;
    }

    @Override
    public boolean validate() {
        boolean valid = getSelectedBank() != null;
        if (!valid) {
            // The error goes on the row view the spinner shows, a TextView with
            // simple_spinner_item.
            View selected = getView().getSelectedView();
            if (selected instanceof TextView) {
                ((TextView) selected).setError(getString(R.string.payment_field_bank_error));
            }
        }
        return valid;
    }

    /**
     * The selected bank's id, or null while the prompt is selected.
     */
    @Nullable
    @Override
    public String getValue() {
        BankDto bank = getSelectedBank();
        return bank == null ? null : bank.getId();
    }
}
