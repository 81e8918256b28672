/*
 * Represents a purchase in progress: product, provider, recipient number, payment choice, delivery
 * mode, discount and service costs. An order is either built from a chosen product and provider or
 * filled from a server OrderDto, where fillWith derives the auto-top-up flag, phone number and
 * service costs. save persists the whole object to shared preferences and returns a token of the
 * form id_idLength. A deep link ending in that token is later matched by restoreFromDeeplink,
 * which returns the stored order only if the ids agree. Each save overwrites the same key, so only
 * one order is kept at a time.
 */
package net.cytenix.alphacomm.data;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.analytics.IAnalyticsTracker;
import net.cytenix.alphacomm.network.dto.DiscountValidationResultDto;
import net.cytenix.alphacomm.network.dto.OrderDto;
import net.cytenix.alphacomm.network.dto.OrderProductDto;
import net.cytenix.alphacomm.network.dto.PaymentMethodDto;
import net.cytenix.alphacomm.network.dto.ProductDto;
import net.cytenix.alphacomm.network.dto.ProviderDto;
import net.cytenix.alphacomm.utils.CLogger;
import net.cytenix.alphacomm.utils.SharedPreferenceHelper;
import net.cytenix.alphacomm.utils.Utils;

@SuppressWarnings("HardCodedStringLiteral")
public class Order implements Serializable {

    private static final String TAG = "Order";

    /**
     * Separates the order id from its length in the token appended to deep links; it is also the
     * split pattern, which works because an underscore is not a regex metacharacter.
     */
    private static final String ID_LENGTH_SEPARATOR_SYMBOL = "_";

    /**
     * Zero means not yet saved; save replaces it with the current time in milliseconds.
     */
    private long mId;
    private PaymentMethodDto mPaymentMethod;
    private PaymentMethodDto[] mAllPaymentMethod;
    private ProductDto mProduct;
    private ProviderDto mProviderDto;
    private String mPhoneNumber;
    private HashMap<String, String> mPaymentMethodParams;
    private boolean mIsGift;
    private String mCountryCode;
    // Contains an indicator if the selected product is an autotopup.
    private boolean mIsAutoTopUp;
    private String mDelivery;
    @Nullable
    private DiscountValidationResultDto mDiscount;
    @Nullable
    private ServiceCosts mServiceCosts;
    private boolean mIsDeliveryScreenShown;

    public Order(@NonNull ProductDto product, @NonNull ProviderDto providerDto) {
        mProduct = product;
        mProviderDto = providerDto;
    }

    /**
     * Only the OrderDto is used, so the provider stays null on this path.
     */
    public Order(Context context, OrderDto orderDto) {
        fillWith(context, orderDto);
    }

    public PaymentMethodDto getPaymentMethod() {
        return mPaymentMethod;
    }

    public void setPaymentMethod(PaymentMethodDto method) {
        mPaymentMethod = method;
    }

    public ProductDto getProduct() {
        return mProduct;
    }

    public void setProduct(ProductDto product) {
        mProduct = product;
    }

    public ProviderDto getProviderDto() {
        return mProviderDto;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    public boolean isGift() {
        return mIsGift;
    }

    public void setAsGift(boolean isGift) {
        mIsGift = isGift;
    }

    public Map<String, String> getPaymentMethodParams() {
        return mPaymentMethodParams;
    }

    public void setPaymentMethodParams(Map<String, String> params) {
        // Stores a copy so later changes to the caller's map do not affect the order, though the
        // getter hands out this internal map directly.
        mPaymentMethodParams = new HashMap<>(params);
    }

    public PaymentMethodDto[] getAllPaymentMethods() {
        return mAllPaymentMethod;
    }

    public void setAllPaymentMethod(PaymentMethodDto[] allPaymentMethod) {
        mAllPaymentMethod = allPaymentMethod;
    }

    public void setCountryCode(String countryCode) {
        mCountryCode = countryCode;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public boolean isAutoTopUp() {
        return mIsAutoTopUp;
    }

    public String getDelivery() {
        return mDelivery;
    }

    public void setDelivery(String delivery) {
        mDelivery = delivery;
    }

    public void setDiscount(@Nullable DiscountValidationResultDto discount) {
        mDiscount = discount;
    }

    @Nullable
    public DiscountValidationResultDto getDiscount() {
        return mDiscount;
    }

    @Nullable
    public ServiceCosts getServiceCosts() {
        return mServiceCosts;
    }

    public void setServiceCosts(ServiceCosts serviceCosts) {
        mServiceCosts = serviceCosts;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public boolean isDeliveryScreenShown() {
        return mIsDeliveryScreenShown;
    }

    public void setIsDeliveryScreenShown(boolean isDeliveryScreenShown) {
        mIsDeliveryScreenShown = isDeliveryScreenShown;
    }

    public String save(Context context) {
        // Example: an order saved at time 1234567890123 gets that id, and save returns
        // "1234567890123_13".
        if (getId() == 0) {
            setId(System.currentTimeMillis());
        }
        final SharedPreferenceHelper preferenceHelper = new SharedPreferenceHelper(context);
        // Writes under the fixed key "order", replacing whatever order was saved before.
        preferenceHelper.write("order", this);
        final String orderId = Long.toString(getId());
        return orderId + ID_LENGTH_SEPARATOR_SYMBOL + orderId.length();
    }

    @Nullable
    public static String removeOrderInfoFromDeeplink(String deepLink) {
        String orderInfo = getOrderInfoFromDeepLink(deepLink);
        if (TextUtils.isEmpty(orderInfo)) return null;
        int lastIndexOfOrderInfo = deepLink.lastIndexOf(orderInfo);
        return deepLink.substring(0, lastIndexOfOrderInfo);
    }

    public static Order restoreFromDeeplink(Context context, @NonNull IAnalyticsTracker analyticsTracker, String orderInfoAndDeeplink) {
        SharedPreferenceHelper preferenceHelper = new SharedPreferenceHelper(context);
        // The saved order is checked first, so a missing save is reported even when the link
        // itself is malformed.
        final Order order = preferenceHelper.get("order", Order.class);
        if (order == null) {
            CLogger.e(TAG, "Trying to restore order, but it wasn't saved: " + orderInfoAndDeeplink);
            analyticsTracker.trackEvent("in_app_error_order_not_saved", orderInfoAndDeeplink);
            return null;
        }
        String orderInfo = getOrderInfoFromDeepLink(orderInfoAndDeeplink);
        if (orderInfo == null) {
            CLogger.e(TAG, "Impossible to get order info from deepLink: " + orderInfoAndDeeplink);
            analyticsTracker.trackEvent("in_app_error_invalid_order_deeplink", orderInfoAndDeeplink);
            return null;
        }
        // This cannot throw, because getOrderInfoFromDeepLink only returns strings that already
        // parsed as a long.
        long orderIdFromDeepLink = Long.parseLong(orderInfo);
        // A link whose id differs from the stored one is rejected, so a restored order always
        // matches the token its save returned.
        boolean orderIdIsCorrect = orderIdFromDeepLink == order.getId();
        if (!orderIdIsCorrect) {
            CLogger.w(TAG, "Order id is incorrect in deeplink: actual=" + orderIdFromDeepLink
                    + ", expected(saved)=" + order.getId()
                    + ". Deeplink:" + orderInfoAndDeeplink);
            analyticsTracker.trackEvent("in_app_error_invalid_order_id", "expected(saved)=" + order.getId() + ". Deeplink:" + orderInfoAndDeeplink);
            return null;
        }

        return order;
    }

    @Nullable
    private static String getOrderInfoFromDeepLink(String deepLink) {
        // First, check that there is an id length segment in the deeplink. It is saved after the id of the order
        // Expected format - orderId_orderIdLengthSegment
        String[] split = deepLink.split(ID_LENGTH_SEPARATOR_SYMBOL);
        // split drops trailing empty strings, so a link with no underscore, or one ending in "_",
        // is rejected here.
        if (split.length < 2) return null;
        String idLengthStr = split[split.length - 1];
        int idLength;
        try {
            idLength = Integer.parseInt(idLengthStr);
        } catch (NumberFormatException e) {
            return null;
        }
        if (idLength < 0 || idLength > deepLink.length()) return null;
        // Expected format - orderId_orderIdLengthSegment
        int endLength = idLength + idLengthStr.length() + 1;
        int startId = deepLink.length() - endLength;
        // A declared length that, with its suffix, is longer than the whole link would give a
        // negative start and is rejected.
        if (startId < 0) return null;
        int endId = idLength + startId;
        String orderId = deepLink.substring(startId, endId);
        //check is order id is correct
        try {
            // Only text that parses as a long is accepted, so a wrong length that slices letters
            // or the separator yields null.
            Long.parseLong(orderId);
        } catch (NumberFormatException e) {
            return null;
        }
        return orderId;
    }

    public void fillWith(Context context, OrderDto orderDto) {
        CLogger.v(TAG, "Order: " + this + ", will be filled with: " + orderDto);
        // The payment method is always replaced, while every field below is set only when a core
        // product is present; otherwise earlier values stay.
        mPaymentMethod = new PaymentMethodDto(orderDto.getPaymentMethod());
        mIsGift = orderDto.isGift();
        if (orderDto.getCoreProduct() != null) {
            mProduct = new ProductDto(orderDto.getCoreProduct());
            OrderProductDto coreProduct = orderDto.getCoreProduct();
            final String deliveryAutotopup = OrderProductDto.Delivery.DIRECT.getValue();
            // Auto top-up is flagged when the core product's delivery equals the DIRECT value.
            mIsAutoTopUp = coreProduct.getDelivery().equals(deliveryAutotopup);
            mDelivery = orderDto.getCoreProduct().getDelivery();
            // Utils.isDirectOrder runs after mProduct and mDelivery are assigned above, so it sees
            // this DTO's values; a non-empty product result value then takes priority over the
            // DTO's msisdn.
            if (Utils.isDirectOrder(this) && getProduct().getResult() != null && !TextUtils.isEmpty(getProduct().getResult().getValue())) {
                mPhoneNumber = getProduct().getResult().getValue();
            } else {
                mPhoneNumber = orderDto.getMsisdn();
            }

            BigDecimal serviceAmount = mProduct.getServiceAmount();
            // Costs are set only for a positive service amount; otherwise any earlier
            // mServiceCosts is kept, not cleared.
            if (serviceAmount.compareTo(BigDecimal.ZERO) > 0) {
                // intValue drops any fraction, so 150.7 becomes 150.
                final int costPriceInEuroCents = serviceAmount.intValue();
                final String serviceCostsTitle = context.getString(R.string.service_cost_title);
                mServiceCosts = new ServiceCosts(serviceCostsTitle, costPriceInEuroCents);
            }
        }
        CLogger.v(TAG, "Order was successfully filled with data. Result: " + this);
    }

    private static final String SERVICE_COSTS_PRODUCT_NAME = "service";
    private static final String DISCOUNT_PRODUCT_NAME = "discount";

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "mId=" + mId +
                ", mPaymentMethod=" + mPaymentMethod +
                ", mAllPaymentMethod=" + Arrays.toString(mAllPaymentMethod) +
                ", mProduct=" + mProduct +
                ", mProviderDto=" + mProviderDto +
                ", mPhoneNumber='" + mPhoneNumber + '\'' +
                ", mPaymentMethodParams=" + mPaymentMethodParams +
                ", mIsGift=" + mIsGift +
                ", mCountryCode='" + mCountryCode + '\'' +
                ", mIsAutoTopUp=" + mIsAutoTopUp +
                ", mDelivery='" + mDelivery + '\'' +
                ", mDiscount=" + mDiscount +
                ", mServiceCosts=" + mServiceCosts +
                ", mIsDeliveryScreenShown=" + mIsDeliveryScreenShown +
                '}';
    }
}
