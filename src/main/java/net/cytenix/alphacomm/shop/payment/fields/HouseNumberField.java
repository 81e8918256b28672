package net.cytenix.alphacomm.shop.payment.fields;

import android.support.annotation.IdRes;
import android.support.annotation.StringRes;
import android.view.ViewGroup;

import java.util.regex.Pattern;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.shop.payment.fields.base.EditTextFieldInfo;

/**
 * House number of the payer's address.
 */
public class HouseNumberField extends EditTextFieldInfo {

    /**
     * Digits with an optional letter, or a range of them: "12", "12a", "12 a", "12-14", "3/1".
     */
    private static final Pattern PATTERN = Pattern.compile("\\d+ ?[a-zA-Z]?( ?[-/] ?\\d+ ?[a-zA-Z]?)?");

    public HouseNumberField(String name, ViewGroup container, @IdRes int viewId) {
        super(name, container, viewId);
    }

    @StringRes
    @Override
    protected int getErrorId() {
        return R.string.payment_field_house_number_error;
    }

    @Override
    protected Pattern getPattern() {
        // At most one space around each part: "12  a" with two spaces does not match, and a letter
        // before the digits never does.
        return PATTERN;
    }
}
