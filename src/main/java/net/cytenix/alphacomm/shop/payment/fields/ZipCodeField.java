/*
 * Fills in the two hooks of EditTextFieldInfo for a postal code: a pattern of exactly five digits
 * and the string resource for the error message shown for it.
 */
package net.cytenix.alphacomm.shop.payment.fields;

import android.support.annotation.IdRes;
import android.support.annotation.StringRes;
import android.view.ViewGroup;

import java.util.regex.Pattern;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.shop.payment.fields.base.EditTextFieldInfo;

/**
 * Postal code of the payer's address (Germany).
 */
public class ZipCodeField extends EditTextFieldInfo {

    /**
     * A German postal code: exactly five digits.
     */
    private static final Pattern PATTERN = Pattern.compile("\\d{5}");

    public ZipCodeField(String name, ViewGroup container, @IdRes int viewId) {
        super(name, container, viewId);
    }

    @StringRes
    @Override
    protected int getErrorId() {
        return R.string.payment_field_zip_code_error;
    }

    @Override
    protected Pattern getPattern() {
        // One precompiled pattern is returned to every instance, so none of them compiles its own.
        return PATTERN;
    }
}
