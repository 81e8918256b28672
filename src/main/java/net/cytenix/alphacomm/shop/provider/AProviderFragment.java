/*
 * Base for screens that show one provider's products and turn a product tap into an order.
 * showProvider stores the provider and two display flags, and subclasses read those fields to
 * build their views and attach the shared mOnProductSelectedListener. When a product is picked,
 * the listener logs analytics events and builds an Order, adding service costs if there are any.
 * It then opens the next step: mobile number entry, payment methods, or email entry.
 */
package net.cytenix.alphacomm.shop.provider;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.analytics.events.SelectProductEvent;
import net.cytenix.alphacomm.basic.InnerXmlFragment;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.data.ServiceCosts;
import net.cytenix.alphacomm.network.dto.CategoryDto;
import net.cytenix.alphacomm.network.dto.ProductDto;
import net.cytenix.alphacomm.network.dto.ProviderDto;
import net.cytenix.alphacomm.shop.input.InputEmailFragment;
import net.cytenix.alphacomm.shop.input.InputMobileNumberFragment;
import net.cytenix.alphacomm.shop.payment.PaymentMethodsFragment;
import net.cytenix.alphacomm.shop.product.CategoryView;
import net.cytenix.alphacomm.utils.Singletons;

public abstract class AProviderFragment extends InnerXmlFragment {
    protected ProviderDto mProvider;
    protected boolean mWithHeader;
    protected boolean mIsSingleBrand;

    /**
     * Shared by all subclasses so that every product view sends a selection down the same order
     * flow.
     */
    protected CategoryView.OnProductSelectedListener mOnProductSelectedListener = new CategoryView.OnProductSelectedListener() {
        @Override
        public void onProductSelected(ProductDto product, CategoryDto category, ProviderDto provider) {
            trackEvent("select_product", product.getName());
            trackEvent("select_category", category.getName());
            trackEvent(new SelectProductEvent(product.getName(),
                    product.getTitle(),
                    product.getPrice().setScale(2, RoundingMode.CEILING).floatValue()));

            Order order = new Order(product, provider);
            // Service costs are attached only when the amount is strictly above zero, and intValue
            // drops any fraction, so 1.50 is stored as 1.
            if (product.getServiceAmount().compareTo(BigDecimal.ZERO) > 0) {
                order.setServiceCosts(new ServiceCosts(getString(R.string.service_cost_title), product.getServiceAmount().intValue()));
            }
            // A product that needs a mobile number always goes to number entry first, whatever the
            // login state; otherwise a logged-in user skips the email step.
            if (product.requiresMsisdn()) {
                showFragmentIfPossible(InputMobileNumberFragment.getInstance(order));
            } else {
                if (Singletons.getAuthManager().isAuthorized()) {
                    showFragmentIfPossible(PaymentMethodsFragment.newInstance(order));
                } else {
                    showFragmentIfPossible(InputEmailFragment.newInstance(order));
                }
            }
        }
    };

    @Nullable
    @Override
    protected String getActionBarTitle() {
        // A single-brand app shows a fixed title and never reads mProvider.
        if (mIsSingleBrand) {
            return "ERLEBEN, WAS VERBINDET";
        }
        // Otherwise mProvider must already be set through showProvider.
        String title = mProvider.getTitle();

        if (TextUtils.isEmpty(title)) {
            title = mProvider.getName();
            // Capitalises only the first character, e.g. "acme" becomes "Acme"; the name must not
            // be empty, or substring(0, 1) throws.
            title = title.substring(0, 1).toUpperCase() + title.substring(1);
        }

        return title;
    }

    /**
     * Only stores the values; subclasses override this to build their UI once both the data and
     * the views exist.
     */
    public void showProvider(ProviderDto provider, boolean withChildrenHeader, boolean isSingleBrandApp) {
        mProvider = provider;
        mWithHeader = withChildrenHeader;
        mIsSingleBrand = isSingleBrandApp;
    }
}
