/*
 * Text payment field that is valid whenever its input has at least one character, showing the
 * empty-field error otherwise, and reports the raw text as its value. Debug devices get prefilled
 * text.
 */
package net.cytenix.alphacomm.shop.payment.fields.base;

import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.EditText;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.utils.DebugUtils;

public class NonEmptyEditTextField extends FieldInfo<EditText> {

    public NonEmptyEditTextField(String name, ViewGroup container, @IdRes int viewId) {
        super(name, container, viewId);
        if(DebugUtils.isDebugDevice(container.getContext())) {
            getView().setText("NON empty");
        }
    }

    @Override
    public boolean validate() {
        // TextUtils.isEmpty only checks for null or zero length, so a single space counts as
        // valid.
        boolean valid = !TextUtils.isEmpty(getView().getText());
        if (!valid) {
            getView().setError(getString(R.string.empty));
        }
        return valid;
    }

    @Override
    public String getValue() {
        return getView().getText().toString();
    }

}
