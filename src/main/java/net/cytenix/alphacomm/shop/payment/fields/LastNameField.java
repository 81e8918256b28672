package net.cytenix.alphacomm.shop.payment.fields;

import android.support.annotation.IdRes;
import android.view.ViewGroup;

import net.cytenix.alphacomm.shop.payment.fields.base.NonEmptyEditTextField;

/**
 * Last name of the payer; must not be empty.
 */
public class LastNameField extends NonEmptyEditTextField {

    /**
     * Adds nothing to NonEmptyEditTextField; the class only gives this field its own type.
     */
    public LastNameField(String name, ViewGroup container, @IdRes int viewId) {
        super(name, container, viewId);
    }
}
