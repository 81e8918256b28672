/*
 * Base for text-input payment fields whose content is valid only when the whole text matches a
 * regex supplied by the subclass. On a mismatch the EditText shows the subclass's error string. On
 * debug devices the input is prefilled at construction.
 */
package net.cytenix.alphacomm.shop.payment.fields.base;

import android.support.annotation.IdRes;
import android.support.annotation.StringRes;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.regex.Pattern;

import net.cytenix.alphacomm.utils.DebugUtils;

public abstract class EditTextFieldInfo extends FieldInfo<EditText> {

    public EditTextFieldInfo(String id, ViewGroup container, @IdRes int viewId) {
        super(id, container, viewId);
        if(DebugUtils.isDebugDevice(container.getContext())) {
            getView().setText("AAA");
        }
    }

    @Override
    public boolean validate() {
        // matches() requires the entire text to match, unlike find(); for example, the pattern
        // [0-9]{5} rejects "123456".
        if (!getPattern().matcher(getText()).matches()) {
            getView().setError(getString(getErrorId()));
            return false;
        }
        return true;
    }

    protected String getText() {
        return getView().getText().toString();
    }

    @Override
    public String getValue() {
        return getView().getText().toString();
    }

    @StringRes
    protected abstract int getErrorId();

    protected abstract Pattern getPattern();

}
