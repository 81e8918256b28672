/*
 * Shows the available providers in a grid, and tapping one opens ProductChooserFragment for that
 * provider. The provider array is passed as fragment arguments and read in onCreate, so it is
 * ready before the view binds the adapter. The same array feeds both the adapter and the click
 * handler, so a clicked position maps straight to its provider. The header's powered-by label is
 * hidden on this screen.
 */
package net.cytenix.alphacomm.shop.provider;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.network.dto.ProviderDto;
import net.cytenix.alphacomm.utils.Utils;
import net.cytenix.alphacomm.view.ItemClickSupport;
import net.cytenix.alphacomm.view.PaddingItemDecoration;
import net.cytenix.alphacomm.view.PoweredByAlphacomTextView;

public class ProviderChooserFragment extends BaseFragment {

    /**
     * Filled in onCreate from the arguments and shared by the adapter and the click listener.
     */
    private ProviderDto[] mProviders;

    public static ProviderChooserFragment newInstance(ProviderDto[] providers) {
        Bundle args = new Bundle();
        args.putParcelableArray("providers", providers);
        ProviderChooserFragment fragment = new ProviderChooserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading in onCreate rather than onViewCreated means the array is available each time the
        // view is recreated.
        mProviders = Utils.readParcelableArray(getArguments(), "providers", ProviderDto[].class);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.recycler_view);

        // The column count comes from resources, so it can differ by device configuration.
        int col = getResources().getInteger(R.integer.product_columns);
        GridLayoutManager manager = new GridLayoutManager(getActivity(), col);
        list.setLayoutManager(manager);
        list.addItemDecoration(new PaddingItemDecoration((int) getResources().getDimension(R.dimen.space_mini)));
        list.setAdapter(new ProvidersAdapter(getActivity(), mProviders));

        // Clicks are attached to the RecyclerView through this helper, not inside
        // ProvidersAdapter.
        ItemClickSupport support = ItemClickSupport.addTo(list);
        support.setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView parent, int position, View v) {
                // The position indexes the same array that was given to the adapter, so the tapped
                // tile and the provider match.
                ProviderDto provider = mProviders[position];
                trackEvent("select_provider", provider.getName());
                // Both the header flag and the single-brand flag are false for providers picked
                // from this list.
                showFragmentIfPossible(ProductChooserFragment.newInstance(provider, false, false));
            }
        });

        // The header layout holds the powered-by label, which is hidden on this screen.
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.header_layout);
        PoweredByAlphacomTextView poweredBy = (PoweredByAlphacomTextView) layout.findViewById(R.id.powered_by_alphacomm);
        poweredBy.setVisibility(View.GONE);
    }

    @Nullable
    @Override
    protected String getAnalyticsScreenName() {
        return "screen_provider_select";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f_provider_chooser;
    }

    @Override
    protected boolean withAppLogo() {
        return true;
    }
}
