/*
 * Container screen that receives a provider and two flags as fragment arguments and passes them to
 * the child product fragment declared in its layout. newInstance packs the values under string
 * keys, and onViewCreated reads them back and calls showProvider on the child. It then logs that
 * the product list was shown.
 */
package net.cytenix.alphacomm.shop.provider;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.analytics.events.ShowProductsEvent;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.network.dto.ProviderDto;

public class ProductChooserFragment extends BaseFragment {

    public static ProductChooserFragment newInstance(ProviderDto provider,
                                                     boolean withChildrenHeader,
                                                     boolean isSingleBrandApp) {
        Bundle args = new Bundle();
        // These keys must match the ones read in onViewCreated.
        args.putParcelable("provider", provider);
        args.putBoolean("with_header", withChildrenHeader);
        args.putBoolean("is_single_brand_app", isSingleBrandApp);
        ProductChooserFragment fragment = new ProductChooserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The child is found by id and cast to the base type, so whichever subclass the layout
        // declares receives the data.
        AProviderFragment frag = (AProviderFragment) getChildFragmentManager().findFragmentById(R.id.products_fragment);
        ProviderDto provider = getArguments().getParcelable("provider");
        // This happens before super.onViewCreated; both subclasses handle the provider arriving
        // either before or after their own view exists.
        frag.showProvider(provider,
                getArguments().getBoolean("with_header"),
                getArguments().getBoolean("is_single_brand_app"));
        super.onViewCreated(view, savedInstanceState);

        trackEvent(new ShowProductsEvent(provider.getName(), provider.getTitle()));
    }

    @Nullable
    @Override
    protected String getAnalyticsScreenName() {
        return "screen_product_select";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f_product_chooser_container_telekom;
    }
}
