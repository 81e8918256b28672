/*
 * Shows a selectable list of countries with the current one checked, and reports the user's choice
 * back to the caller. The caller passes its current country and a result receiver as arguments.
 * onCreate reads them back, and onViewCreated builds the list. A tap sends the chosen locale with
 * RESULT_OK and then leaves the screen.
 */
package net.cytenix.alphacomm.shop.payment;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Locale;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;

public class ChooseCountryFragment extends BaseFragment {

    private Locale mCurrentCountry;
    private ResultReceiver mReceiver;

    /**
     * Both values go into the arguments bundle, so onCreate can restore them even after the
     * fragment is recreated.
     */
    public static ChooseCountryFragment newInstance(@NonNull Locale currentCountry,
            @NonNull ResultReceiver receiver) {
        ChooseCountryFragment fragment = new ChooseCountryFragment();

        Bundle extras = new Bundle();
        extras.putSerializable("locale", currentCountry);
        extras.putParcelable("result_receiver", receiver);
        fragment.setArguments(extras);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCurrentCountry = (Locale) getArguments().getSerializable("locale");
        mReceiver = getArguments().getParcelable("result_receiver");
    }

    @Nullable
    @Override
    protected String getActionBarTitle() {
        return getString(R.string.choose_country);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f_choose_country;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView titleTV = (TextView) view.findViewById(R.id.title);
        // The title is a format string whose argument is the current country's name in the device
        // language.
        String text = String.format(getString(R.string.choose_country_law),
                mCurrentCountry.getDisplayCountry());
        titleTV.setText(text);

        ListView list = (ListView) view.findViewById(android.R.id.list);
        // The list shows country names in the device default locale, and the row that matches the
        // current country starts out selected.
        list.setAdapter(new CountriesAdapter(getActivity(), Locale.getDefault(), mCurrentCountry));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Bundle result = new Bundle();
                result.putSerializable("locale", (Locale) parent.getItemAtPosition(position));
                // The result holds the tapped locale under the same key the argument used. Once it
                // is sent, the screen pops itself off the back stack.
                mReceiver.send(Activity.RESULT_OK, result);
                popBackStackIfPossible();
            }
        });
    }

    @Nullable
    @Override
    protected String getAnalyticsScreenName() {
        return null;
    }
}
