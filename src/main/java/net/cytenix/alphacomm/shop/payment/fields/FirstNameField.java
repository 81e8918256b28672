package net.cytenix.alphacomm.shop.payment.fields;

import android.support.annotation.IdRes;
import android.view.ViewGroup;

import net.cytenix.alphacomm.shop.payment.fields.base.NonEmptyEditTextField;

/**
 * First name of the payer; must not be empty.
 */
public class FirstNameField extends NonEmptyEditTextField {

    /**
     * Adds nothing to NonEmptyEditTextField; the class only gives this field its own type.
     */
    public FirstNameField(String name, ViewGroup container, @IdRes int viewId) {
        super(name, container, viewId);
    }
}
