package net.cytenix.alphacomm.shop.payment.fields;

import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.ViewGroup;

import java.util.regex.Pattern;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.shop.payment.fields.base.EditTextFieldInfo;

/**
 * Mobile number of the payer in international form, prefilled with the order's number. The value
 * is sent without the separators a user may type, e.g. "+49 151 1234-567" gives "+491511234567".
 */
public class MsIsdnField extends EditTextFieldInfo {

    /**
     * "+", then a country code and number of 7 to 15 digits in all (E.164).
     */
    private static final Pattern PATTERN = Pattern.compile("\\+[1-9]\\d{6,14}");

    /**
     * Separators that may be typed between the digits and are dropped.
     */
    private static final String SEPARATORS = "[\\s\\-/().]";

    public MsIsdnField(String name, ViewGroup container, @IdRes int viewId,
                       @Nullable String phoneNumber) {
        super(name, container, viewId);
        // A null or empty number leaves the field blank for the user to fill in.
        if (!TextUtils.isEmpty(phoneNumber)) {
            getView().setText(phoneNumber);
        }
    }

    @StringRes
    @Override
    protected int getErrorId() {
        return R.string.payment_field_msisdn_error;
    }

    @Override
    protected Pattern getPattern() {
        return PATTERN;
    }

    @Override
    protected String getText() {
        // Whitespace, '-', '/', '(', ')' and '.' are removed; '+' and digits stay, e.g. "+49 (151)
        // 12.34" gives "+491511234".
        return super.getText().replaceAll(SEPARATORS, "");
    }

    @Override
    public String getValue() {
        // The value is the stripped text, not what is shown.
        return getText();
    }
}
