package net.cytenix.alphacomm.shop.payment.fields;

import android.support.annotation.IdRes;
import android.view.ViewGroup;

import net.cytenix.alphacomm.shop.payment.fields.base.NonEmptyEditTextField;

/**
 * Street of the payer's address, without the house number; must not be empty.
 */
public class StreetNameField extends NonEmptyEditTextField {

    /**
     * Adds nothing to NonEmptyEditTextField; the class only gives this field its own type for the
     * form.
     */
    public StreetNameField(String name, ViewGroup container, @IdRes int viewId) {
        super(name, container, viewId);
    }
}
