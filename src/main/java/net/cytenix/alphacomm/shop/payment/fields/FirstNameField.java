package net.cytenix.alphacomm.shop.payment.fields;

import android.support.annotation.IdRes;
import android.support.annotation.StringRes;
import android.view.ViewGroup;

import java.util.regex.Pattern;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.shop.payment.fields.base.EditTextFieldInfo;

/**
 * First name of the payer; must not be blank.
 */
public class FirstNameField extends EditTextFieldInfo {

    /**
     * Any input that is not blank.
     */
    private static final Pattern PATTERN = Pattern.compile("(?s).*\\S.*");

    public FirstNameField(String name, ViewGroup container, @IdRes int viewId) {
        super(name, container, viewId);
    }

    @StringRes
    @Override
    protected int getErrorId() {
        return R.string.empty;
    }

    @Override
    protected Pattern getPattern() {
        return PATTERN;
    }
}
