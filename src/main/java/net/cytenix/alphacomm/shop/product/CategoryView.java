/*
 * Compound view showing one category of a provider: up to four product buttons in a row plus a
 * custom-amount input. setData fills it. A tap on a button or a confirmed custom amount goes
 * through onProductSelected, which clears the amount input's error and forwards the product,
 * category and provider to the listener. Subclasses can override onAmountSelected or
 * onProductSelected to change how selections are handled.
 */
package net.cytenix.alphacomm.shop.product;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.network.dto.CategoryDto;
import net.cytenix.alphacomm.network.dto.ProductDto;
import net.cytenix.alphacomm.network.dto.ProviderDto;
import net.cytenix.alphacomm.utils.ValuesFormatter;

public class CategoryView extends LinearLayout {

    /**
     * Caps the number of product buttons: with 6 products only the first 4 get buttons, and with 2
     * products both do.
     */
    private static final int MAX_DEFAULT_PRODUCTS = 4;

    /**
     * Set by setData and read when a custom amount is confirmed, so setData must run before the
     * amount input is used.
     */
    private ProviderDto mProvider;
    private CategoryDto mCategory;

    private LinearLayout mProductsContainer;
    private CustomAmountView mCustomAmountView;

    private OnProductSelectedListener mOnProductSelectedListener;

    /**
     * Callback that receives the chosen product with its category and provider;
     * CategoriesPagerAdapter uses it as well.
     */
    public interface OnProductSelectedListener {
        void onProductSelected(ProductDto product, CategoryDto category, ProviderDto provider);
    }

    public CategoryView(Context context) {
        super(context);
        init();
    }

    public CategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CategoryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CategoryView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Every constructor runs this. It inflates the panel layout into this view, so the child
     * lookups below find their views.
     */
    private void init() {
        inflate(getContext(), R.layout.v_product_panel, this);
        setOrientation(LinearLayout.VERTICAL);
        mCustomAmountView = (CustomAmountView) findViewById(R.id.custom_amount);
        // The listener reads mCategory and mProvider when an amount is confirmed, not when it is
        // registered.
        mCustomAmountView.setOnAmountSelectedListener(new CustomAmountView.OnAmountSelectedListener() {
            @Override
            public void onAmountSelected(String id, BigDecimal amount, String title) {
                CategoryView.this.onAmountSelected(id, amount, title, mCategory, mProvider);
            }
        });
        mProductsContainer = (LinearLayout) findViewById(R.id.products);
    }

    /**
     * Override me if you want handle custom amount selection by yor own
     */
    protected void onAmountSelected(String id, BigDecimal amount, String title, CategoryDto category, ProviderDto provider) {
        // The id and title come from the amount view and the request type from the category's
        // range, so category.getProductsRange() must be non-null.
        ProductDto customProduct = new ProductDto(      // set price and title from user
                id,
                amount,         // from user!
                title,
                provider.getImage(),
                BigDecimal.ZERO,
                category.getProductsRange().getRequestType()
        );
        onProductSelected(customProduct, category, provider);
    }

    private View createProductButton(Context context, final ProductDto product, final CategoryDto category, final ProviderDto provider) {
        Button button = (Button) LayoutInflater.from(context).inflate(R.layout.v_product_button, mProductsContainer, false);
        // The button shows only the formatted price, not the product title.
        button.setText(ValuesFormatter.formatMoney(context, product.getPrice()));
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onProductSelected(product, category, provider);
            }
        });
        return button;
    }

    protected void onProductSelected(@NonNull ProductDto product, @NonNull CategoryDto category, @NonNull ProviderDto provider) {
        // Any pending custom-amount error is cleared on every selection, even when no listener is
        // set.
        mCustomAmountView.hideError();
        if(mOnProductSelectedListener != null) {
            mOnProductSelectedListener.onProductSelected(product, category, provider);
        }
    }

    public void setOnProductSelectedListener(OnProductSelectedListener onProductSelectedListener) {
        mOnProductSelectedListener = onProductSelectedListener;
    }

    /**
     *
     * @param category category that should be displayed
     * @param provider provider the category belongs to
     * @param showDynamicAmount show the custom amount view even if the category has no custom amount
     */
    public void setData(@NonNull CategoryDto category, @NonNull ProviderDto provider, boolean showDynamicAmount) {
        mCategory = category;
        mProvider = provider;

        // Old buttons are removed so that repeated setData calls do not stack products.
        mProductsContainer.removeAllViews();
        // The amount view only gets the category when the category supports custom amounts; with
        // showDynamicAmount alone it is shown with input disabled. This block only makes the view
        // visible, and it becomes GONE only in the no-products branch below.
        if(category.withCustomAmount() || showDynamicAmount) {
            mCustomAmountView.setVisibility(View.VISIBLE);
            if(category.withCustomAmount()) {
                mCustomAmountView.setCategory(category);
            } else {
                mCustomAmountView.disableInput();
            }
        }
        if (category.getProducts() != null && category.getProducts().length > 0) {
            // Width 0 with weight 1 splits the row evenly; for example, four buttons each take a
            // quarter of the width.
            LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            ProductDto[] products = category.getProducts();
            for (int i = 0; i < Math.min(products.length, MAX_DEFAULT_PRODUCTS); i++) {
                String formattedPrice = ValuesFormatter.formatMoneyInt(getContext(), products[i].getPrice()).toString();
                // A product without a title gets one built from the category and its formatted
                // price. This changes the product object itself, so the title stays for later
                // users of that object.
                if(TextUtils.isEmpty(products[i].getTitle())) {
                    products[i].setTitle(category.getTitle(formattedPrice));
                }


                View button = createProductButton(getContext(), products[i], category, mProvider);
                mProductsContainer.addView(button, lp);
            }
        } else {
            // With no products, a centered message fills the container and the custom-amount view
            // is hidden, even if the category supports custom amounts.
            TextView tv = new TextView(getContext());
            tv.setText(R.string.no_products_found);
            tv.setGravity(Gravity.CENTER);
            mProductsContainer.addView(tv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mCustomAmountView.setVisibility(View.GONE);
        }
        requestLayout();
    }

    @NonNull
    public CustomAmountView getCustomAmountView() {
        return mCustomAmountView;
    }
}
