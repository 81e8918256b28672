/*
 * Pager adapter that gives each category of one provider its own page: a list of the category's
 * products, optionally topped by a custom-amount panel and a shop header. Picking a listed product
 * or confirming a custom amount reports a product, its category and the provider to one shared
 * listener. Pages are built in instantiateItem and detached in destroyItem. Each page's view also
 * serves as its key object.
 */
package net.cytenix.alphacomm.shop.product;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.network.dto.CategoryDto;
import net.cytenix.alphacomm.network.dto.ProductDto;
import net.cytenix.alphacomm.network.dto.ProviderDto;
import net.cytenix.alphacomm.utils.ValuesFormatter;

/**
 * Adapter with swipe-able product-categories.
 */
public class CategoriesPagerAdapter extends PagerAdapter {

    private final ProviderDto mProvider;
    /**
     * Holds one slot per category, sized once from getCount(). instantiateItem uses a slot's view
     * when it is non-null and inflates a new page otherwise.
     */
    private final View[] mViews;
    /**
     * May be null; both selection paths check it before calling.
     */
    private final CategoryView.OnProductSelectedListener mOnProductSelectedListener;
    /**
     * When true, each page gets the shop header view above its products.
     */
    private final boolean mWithHeader;

    public CategoriesPagerAdapter(@NonNull ProviderDto provider, CategoryView.OnProductSelectedListener onProductSelectedListener, boolean withHeader) {
        mProvider = provider;
        // mProvider must already be assigned here, because getCount() reads it.
        mViews = new View[getCount()];
        mOnProductSelectedListener = onProductSelectedListener;
        mWithHeader = withHeader;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews[position];
        // Indexes the categories directly, so position must be below getCount().
        final CategoryDto category = mProvider.getCategories()[position];
        if(view == null) {
            view = instantiateItem(container.getContext(), container, category);
        }
        // The returned view is the page key that isViewFromObject compares by identity.
        container.addView(view);
        return view;
    }

    /**
     * Builds one page: it inflates the list layout, adds the optional header panels, then sets the
     * products adapter and its click listener.
     */
    protected View instantiateItem(Context context, ViewGroup container, final CategoryDto category) {
        final View view = LayoutInflater.from(context).inflate(R.layout.i_category_list, container, false);
        final ProductsAdapter adapter = new ProductsAdapter(context, category, mProvider);
        final ListView list = (ListView) view.findViewById(android.R.id.list);
        // Custom-amount categories get a header panel that stacks the bold title, the allowed
        // amount range and an amount input.
        if(category.withCustomAmount()) {
            // Dimension resources are converted to pixels for the margins below.
            int smallPadding = context.getResources().getDimensionPixelSize(R.dimen.space_small);
            int mediumPadding = context.getResources().getDimensionPixelSize(R.dimen.space_standard);
            final LinearLayout.LayoutParams topLltp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            topLltp.setMargins(mediumPadding, smallPadding, mediumPadding, 0);
            final TextView label = new TextView(context);
            label.setLayoutParams(topLltp);
            label.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            label.setTypeface(null, Typeface.BOLD);
            label.setText(category.getTitle());
            final LinearLayout.LayoutParams labelLltp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            labelLltp.setMargins(mediumPadding, 0, mediumPadding, 0);
            final TextView topupRange = new TextView(context);
            topupRange.setLayoutParams(labelLltp);
            topupRange.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            // Fills the range template with the category's minimum and maximum, each formatted by
            // ValuesFormatter.formatMoneyInt.
            topupRange.setText(String.format(context.getString(R.string.dynamic_topup_range),
                    ValuesFormatter.formatMoneyInt(context, category.getProductsRange().getMin()).toString(),
                    ValuesFormatter.formatMoneyInt(context, category.getProductsRange().getMax()).toString()
            ));
            final LinearLayout.LayoutParams customLltp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            customLltp.setMargins(mediumPadding, smallPadding, mediumPadding, smallPadding);
            final CustomAmountView customAmount = new CustomAmountView(context);
            customAmount.setLayoutParams(customLltp);
            customAmount.setCategory(category);
            customAmount.setOnAmountSelectedListener(new CustomAmountView.OnAmountSelectedListener() {
                @Override
                public void onAmountSelected(String id, BigDecimal amount, String title) {
                    if(mOnProductSelectedListener != null) {
                        // The entered amount becomes a one-off product, built the same way as in
                        // CategoryView.onAmountSelected and carrying the provider's image.
                        ProductDto customProduct = new ProductDto(      // set price and title from user
                                id,
                                amount,
                                title,
                                mProvider.getImage(),
                                BigDecimal.ZERO,
                                category.getProductsRange().getRequestType()
                        );
                        mOnProductSelectedListener.onProductSelected(customProduct, category, mProvider);
                    }

                }
            });
            final LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.addView(label);
            linearLayout.addView(topupRange);
            linearLayout.addView(customAmount);

            // This header is added before the shop header, so the custom-amount panel sits above
            // it. Both are added before setAdapter, which ListView requires on platform versions
            // before API 19.
            list.addHeaderView(linearLayout);
        }
        if(mWithHeader) {
            View header = LayoutInflater.from(context).inflate(R.layout.v_shop_header, list, false);
            TextView headerTextView = (TextView) header.findViewById(R.id.initial_page_header);
            headerTextView.setText("Prepaid Aufladung");
            list.addHeaderView(header);
        }
        list.setAdapter(adapter);
        // The click listener is set on the ProductsAdapter, not on the ListView. The position it
        // receives indexes category.getProducts() directly.
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(mOnProductSelectedListener != null) {
                    mOnProductSelectedListener.onProductSelected(category.getProducts()[position], category, mProvider);
                }
            }
        });
        return view;
    }

    @Override
    public int getCount() {
        // A provider with null categories yields zero pages instead of failing.
        return mProvider.getCategories() != null ? mProvider.getCategories().length : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mProvider.getCategories()[position].getTitle();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view  == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; mViews is left unchanged.
        container.removeView(((View) object));
    }
}
