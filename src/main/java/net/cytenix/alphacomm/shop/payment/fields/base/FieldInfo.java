/*
 * Base for one payment-form field. It binds an id string to a view found inside a container, and
 * writeValue() turns validation plus value reading into a single write into a map keyed by that
 * id. Subclasses supply validate() and getValue(), and writeValue() calls them in that order.
 */
package net.cytenix.alphacomm.shop.payment.fields.base;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Map;

import net.cytenix.alphacomm.utils.Utils;

public abstract class FieldInfo<E extends View> {

    private final String mId;
    private final E mView;

    public FieldInfo(String id, ViewGroup container, @IdRes int viewId) {
        mId = id;
        // The cast is unchecked, so the view type is not verified here. A wrong id only fails with
        // ClassCastException where getView() is used as its concrete type.
        mView = (E) container.findViewById(viewId);
        if(mView == null) {
            throw new IllegalArgumentException("container doesn't contain view with id: " + viewId);
        }
        // Constructing a field is what makes its view visible.
        mView.setVisibility(View.VISIBLE);
    }

    public String getId() {
        return mId;
    }

    public E getView() {
        return mView;
    }

    public boolean isEditText() {
        return Utils.isSubclass(mView.getClass(), EditText.class);
    }

    public boolean isSpinner() {
        return Utils.isSubclass(mView.getClass(), Spinner.class);
    }

    @NonNull
    protected Context getContext() {
        return mView.getContext();
    }

    protected String getString(@StringRes int id, Object...args) {
        return getContext().getString(id, args);
    }

    /**
     * Nothing is written when validation fails, so the map only gains valid fields. For example, a
     * valid city field puts "city" -> its text, replacing any earlier value under that key.
     */
    public boolean writeValue(@NonNull Map<String, String> fields) {
        if (validate()) {
            fields.put(mId, getValue());
            return true;
        }
        return false;
    }

    public abstract boolean validate();

    public abstract String getValue();
}
