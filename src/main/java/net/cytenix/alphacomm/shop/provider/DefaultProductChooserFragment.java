/*
 * Shows a provider's categories as swipeable pages with tabs. The provider can arrive through
 * showProvider before or after the view is created, so onViewCreated and showProvider both call
 * init once the views and the provider are present. mIsInitialised makes sure the adapter and
 * listeners are set up only once per fragment instance. Each page change is logged with the name
 * of the selected category.
 */
package net.cytenix.alphacomm.shop.provider;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.analytics.events.ChangeProductsTypeEvent;
import net.cytenix.alphacomm.network.dto.CategoryDto;
import net.cytenix.alphacomm.network.dto.ProviderDto;
import net.cytenix.alphacomm.shop.product.CategoriesPagerAdapter;

public class DefaultProductChooserFragment extends AProviderFragment {
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * Guards init so that a second showProvider or a recreated view does not add another adapter
     * or page listener.
     */
    private boolean mIsInitialised;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTabLayout = (TabLayout) view.findViewById(R.id.categories);
        mViewPager = (ViewPager) view.findViewById(R.id.products_pager);

        // The view is ready here, but the provider may still be missing; in that case showProvider
        // will call init later.
        if (!mIsInitialised && mProvider != null) {
            init();
        }
    }

    @Override
    public void showProvider(ProviderDto provider, boolean withHeader, boolean isSingleBrandApp) {
        super.showProvider(provider, withHeader, isSingleBrandApp);
        if (!mIsInitialised && mTabLayout != null && mViewPager != null) {
            init();
        }
    }

    private void init() {
        mIsInitialised = true;
        // The adapter gets the base class's shared selection listener and the header flag passed
        // in through showProvider.
        mViewPager.setAdapter(new CategoriesPagerAdapter(mProvider, mOnProductSelectedListener, mWithHeader));
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The page position is used directly as an index into the provider's category
                // array to name the event.
                CategoryDto cat = mProvider.getCategories()[position];
                trackEvent(new ChangeProductsTypeEvent(cat.getName()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mTabLayout.setupWithViewPager(mViewPager);
        // With zero or one page, e.g. a provider with a single category, the tab strip is hidden.
        if (mViewPager.getAdapter().getCount() <= 1) {
            mTabLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.f_product_chooser;
    }

    @Override
    protected boolean withAppLogo() {
        return true;
    }
}
