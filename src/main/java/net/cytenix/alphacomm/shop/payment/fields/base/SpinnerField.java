/*
 * Spinner payment field listing countries. It preselects the country the adapter picked and
 * reports the selected entry's country code as its value.
 */
package net.cytenix.alphacomm.shop.payment.fields.base;

import android.support.annotation.IdRes;
import android.view.ViewGroup;
import android.widget.Spinner;

import java.util.Locale;

import net.cytenix.alphacomm.BuildConfig;
import net.cytenix.alphacomm.shop.payment.CountriesAdapter;

public class SpinnerField extends FieldInfo<Spinner> {

    public SpinnerField(String name, ViewGroup container, @IdRes int viewId) {
        super(name, container, viewId);
        final CountriesAdapter adapter = new CountriesAdapter(container.getContext(), BuildConfig.APP_LOCALE, Locale.getDefault());
        adapter.setHasRadioButton(false);
        getView().setAdapter(adapter);
        // A negative index means the adapter picked no country, so no selection is set here.
        if(adapter.getSelectedIndex() >= 0) {
            getView().setSelection(adapter.getSelectedIndex());
        }
    }

    @Override
    public boolean validate() {
        // Spinner reports INVALID_POSITION (-1) when nothing is selected; any other position
        // counts as valid.
        return getView().getSelectedItemPosition() >= 0;
    }

    @Override
    public String getValue() {
        int selectedItemPosition = getView().getSelectedItemPosition();
        // Adapter items are Locale objects, and getCountry gives the region code, for example "DE"
        // for Locale.GERMANY.
        return ((Locale)getView().getAdapter().getItem(selectedItemPosition)).getCountry();
    }

}
