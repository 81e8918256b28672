/*
 * Binds a list of orders to history rows, showing each order's core product logo, title, price,
 * status, optional result number, date, gift flag and payment method name. The constructor walks
 * the provider, category and product tree once to build a map from product name to logo URL.
 * Product titles are rewritten in place on the order objects by fixProductTitles, at construction
 * and again on every notifyDataSetChanged, so orders added through the add methods get readable
 * titles before the list redraws. mItems is the very list given to ArrayAdapter, so changes made
 * through it are what getItem and getCount read.
 */
package net.cytenix.alphacomm.history;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.network.dto.CategoryDto;
import net.cytenix.alphacomm.network.dto.OrderDto;
import net.cytenix.alphacomm.network.dto.OrderProductDto;
import net.cytenix.alphacomm.network.dto.OrderStatus;
import net.cytenix.alphacomm.network.dto.ProductDto;
import net.cytenix.alphacomm.network.dto.ProviderDto;
import net.cytenix.alphacomm.utils.PaymentMethodUtils;
import net.cytenix.alphacomm.utils.PhoneNumberTextWatcher;
import net.cytenix.alphacomm.utils.ValuesFormatter;

public class HistoryAdapter extends ArrayAdapter<OrderDto> {
    /**
     * Used both for the ArrayAdapter constructor and for inflating new rows in ViewHolder.obtain.
     */
    private static final int LAYOUT_ID = R.layout.i_histoty;

    private final LayoutInflater mLayoutInflater;
    private final List<OrderDto> mItems;
    private final ProviderDto[] mProviders;
    /**
     * Keyed by product name and read in getView with the order product's identifier; it is filled
     * only in the constructor, so it reflects the providers passed at that time.
     */
    private final Map<String, String> mProductLogosMap;

    public HistoryAdapter(Context context, List<OrderDto> objects, ProviderDto[] providers) {
        super(context, LAYOUT_ID, objects);

        mLayoutInflater = LayoutInflater.from(context);
        // Keeping the same list reference lets the add methods change the adapter's contents
        // directly; the list must be mutable, or addAll throws UnsupportedOperationException.
        mItems = objects;

        mProviders = providers;
        // fixProductTitles needs only mProviders, mItems and the context from super, so running it
        // before the logo map is built is fine.
        fixProductTitles();

        mProductLogosMap = new HashMap<>();
        // mProviders must not be null here. A product's own image wins over its provider's image,
        // and a product with neither gets no entry, so its rows fall back to the default logo. If
        // two products share a name, the one visited last overwrites the earlier entry.
        for (ProviderDto providerDto : mProviders) {
            if (providerDto.getCategories() == null) {
                continue;
            }

            for (CategoryDto categoryDto : providerDto.getCategories()) {
                if (categoryDto.getProducts() == null) {
                    continue;
                }

                for (ProductDto productDto : categoryDto.getProducts()) {
                    if (!TextUtils.isEmpty(productDto.getImage())) {
                        mProductLogosMap.put(productDto.getName(), productDto.getImage());
                    } else if (!TextUtils.isEmpty(providerDto.getImage())) {
                        mProductLogosMap.put(productDto.getName(), providerDto.getImage());
                    }
                }
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = ViewHolder.obtain(mLayoutInflater, convertView);

        OrderDto order = getItem(position);
        OrderProductDto product = order.getCoreProduct();

        // The lookup matches the order product's identifier against ProductDto names collected in
        // the constructor.
        if (product != null && mProductLogosMap.containsKey(product.getProduct())) {
            String logoUrl = mProductLogosMap.get(product.getProduct());

            Picasso
                    .get()
                    .load(logoUrl)
                    .into(viewHolder.productIcon);

            // Stores the resolved URL on the order's product object itself, so the same OrderDto
            // carries it when it is later passed on, for example to
            // HistoryItemFragment.newInstance.
            product.setImage(logoUrl);
        } else {
            // A load still pending for an earlier order of a recycled row would cover the logo.
            Picasso.get().cancelRequest(viewHolder.productIcon);
            viewHolder.productIcon.setImageResource(R.drawable.logo);
        }

        viewHolder.productPrice.setText(ValuesFormatter.formatMoney(getContext(), order.getPrice()));
        // Shows the product title, which fixProductTitles may have replaced with a price-based
        // title.
        viewHolder.orderId.setText(product != null ? product.getTitle() : "");

        // An UNKNOWN status is shown as blank text rather than its display name.
        if (order.getStatus() != OrderStatus.UNKNOWN) {
            viewHolder.status.setText(order.getStatus().getDisplayName());
        } else {
            viewHolder.status.setText("");
        }

        // The number row is shown only for direct orders with a non-empty result value; every
        // other case sets it to GONE, so a recycled row never keeps the previous order's number.
        if (product != null && product.isDirectOrder() && product.getResult() != null
                && !TextUtils.isEmpty(product.getResult().getValue())) {
            viewHolder.phoneNumberContainer.setVisibility(View.VISIBLE);
            viewHolder.phoneNumber.setText(product.getResult().getValue());
        } else {
            viewHolder.phoneNumberContainer.setVisibility(View.GONE);
        }

        viewHolder.date.setText(ValuesFormatter.formatDateTime(getContext(), order.getDate()));

        viewHolder.isGift.setVisibility(order.isGift() ? View.VISIBLE : View.GONE);

        // Stays empty when the order has no payment method or its id is empty.
        String paymentMethodName = "";

        if (order.getPaymentMethod() != null
                && !TextUtils.isEmpty(order.getPaymentMethod().getId())) {
            paymentMethodName = PaymentMethodUtils.getPaymentMethodTitle(getContext(),
                    order.getPaymentMethod().getId());

            // Getting the id back unchanged is taken to mean there is no local title for it, so
            // the server-provided name is shown instead.
            if (paymentMethodName.equals(order.getPaymentMethod().getId())) {
                paymentMethodName = order.getPaymentMethod().getName();
            }
        }

        viewHolder.paymentMethodName.setText(paymentMethodName);

        return viewHolder.root;
    }

    /**
     * Prepends the items in the order they were given; notifyDataSetChanged then retitles them and
     * refreshes the list.
     */
    public void addItemsToStart(OrderDto... items) {
        mItems.addAll(0, Arrays.asList(items));
        notifyDataSetChanged();
    }

    public void addItems(OrderDto... items) {
        Collections.addAll(mItems, items);
        notifyDataSetChanged();
    }

    public void addItems(List<OrderDto> items) {
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // Titles are rewritten before the base call so that rows redrawn by the list already see
        // the new titles.
        fixProductTitles();
        super.notifyDataSetChanged();
    }

    public List<OrderDto> getAll() {
        // Returns the live backing list rather than a copy; HistoryFragment uses it to skip orders
        // it already shows.
        return mItems;
    }

    // Gives auto top-up and price-range products a readable title built from their price
    private void fixProductTitles() {
        // The categories are flattened once per call and reused for every order.
        List<CategoryDto> categories = getCategories(mProviders);

        for (OrderDto order : mItems) {
            OrderProductDto product = order.getCoreProduct();

            if (product == null || product.getProduct() == null) {
                continue;
            }

            // Ids containing "auto-" or "-auto" are treated as auto top-ups and get a title built
            // from the whole-unit price, skipping the range matching below.
            if (product.getProduct().contains("auto-") || product.getProduct().contains("-auto")) {
                String price = ValuesFormatter.formatMoneyInt(getContext(),
                        product.getPrice()).toString();

                product.setTitle(getContext().getString(R.string.auto_top_up_product_title, price));
                continue;
            }

            for (CategoryDto category : categories) {
                if (category.getProductsRange() == null) {
                    continue;
                }

                // The price is truncated by intValue, so an order priced 15.99 is compared with
                // the category's id prefix followed by 15, ignoring case.
                int price = product.getPrice().intValue();
                String productId = category.getProductsRange().getIdPrefix() + price;

                // The loop does not break on a match, so if several categories match, the last one
                // sets the title.
                if (productId.equalsIgnoreCase(product.getProduct())) {
                    String productPriceText = ValuesFormatter
                            .formatMoneyInt(getContext(), product.getPrice()).toString();

                    product.setTitle(category.getTitle(productPriceText));
                }
            }
        }
    }

    @NonNull
    private static List<CategoryDto> getCategories(@NonNull ProviderDto[] dtos) {
        List<CategoryDto> items = new ArrayList<>();

        for (ProviderDto dto : dtos) {
            if (dto.getCategories() != null) {
                items.addAll(Arrays.asList(dto.getCategories()));
            }
        }

        return items;
    }

    /**
     * Caches a row's child views and is stored as the root view's tag, so a recycled row is
     * rebound without repeated findViewById calls.
     */
    static class ViewHolder {
        ViewGroup root;
        ImageView productIcon;
        TextView productPrice;
        TextView orderId;
        TextView status;
        LinearLayout phoneNumberContainer;
        TextView phoneNumber;
        TextView date;
        ImageView isGift;
        TextView paymentMethodName;

        static ViewHolder obtain(LayoutInflater inflater,
                                 @Nullable View convertView) {
            if (convertView == null) {
                ViewGroup root = (ViewGroup) inflater.inflate(LAYOUT_ID, null);

                ViewHolder viewHolder = new ViewHolder();
                viewHolder.root = root;
                viewHolder.productIcon = (ImageView) root.findViewById(R.id.product_icon);
                viewHolder.productPrice = (TextView) root.findViewById(R.id.product_price);
                viewHolder.orderId = (TextView) root.findViewById(R.id.order_id);
                viewHolder.status = (TextView) root.findViewById(R.id.status);
                viewHolder.phoneNumberContainer =
                        (LinearLayout) root.findViewById(R.id.phone_number_container);
                viewHolder.phoneNumber = (TextView) root.findViewById(R.id.phone_number);
                viewHolder.date = (TextView) root.findViewById(R.id.date);
                viewHolder.isGift = (ImageView) root.findViewById(R.id.is_gift);
                viewHolder.paymentMethodName = (TextView) root.findViewById(R.id.payment_method_name);

                // The formatting watcher is attached only when a row is first inflated, so
                // recycled rows do not pile up watchers.
                viewHolder.phoneNumber.addTextChangedListener(
                        new PhoneNumberTextWatcher(viewHolder.phoneNumber));

                root.setTag(viewHolder);
                return viewHolder;
            } else {
                // Expects convertView to be a row made by this method, whose tag is a ViewHolder.
                return (ViewHolder) convertView.getTag();
            }
        }
    }
}
