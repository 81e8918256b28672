/*
 * Models one order line item whose string type decides whether it counts as a product, discount,
 * payment or service. The money getters store zero in place of a null price or service amount, and
 * the price variants pass that stored value through Utils.amountToPrice. The title falls back to
 * the product string. isDirectOrder checks the delivery string against the Delivery enum. OrderDto
 * chooses its core product among these items with isProduct and reads getResult from it.
 */
package net.cytenix.alphacomm.network.dto;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.Serializable;
import java.math.BigDecimal;

import net.cytenix.alphacomm.utils.Utils;

public class OrderProductDto implements Serializable {

    /**
     * These fields are static, so they are never serialized whatever the transient marker says.
     * They are the exact, case-sensitive strings mType is compared to.
     */
    public static final transient String TYPE_PRODUCT = "product";
    public static final transient String TYPE_DISCOUNT = "discount";
    public static final transient String TYPE_PAYMENT = "payment";
    public static final transient String TYPE_SERVICE = "service";

    private OrderStatus mStatus;
    private String mProduct;
    private String mTitle;
    private String mDelivery;
    private DeliveryResult mResult;
    private String mType;
    private BigDecimal mPrice;
    private BigDecimal mServiceAmount;
    @Nullable
    private String mImage;

    public OrderStatus getStatus() {
        return mStatus;
    }


    public String getProduct() {
        return mProduct;
    }

    public String getDelivery() {
        return mDelivery;
    }

    public DeliveryResult getResult() {
        return mResult;
    }

    @Nullable
    public String getImage() {
        return mImage;
    }

    public void setImage(@Nullable String imageUrl) {
        mImage = imageUrl;
    }

    /**
     * Returns the raw stored mPrice. A null is replaced by zero and kept, so equals and hashCode
     * see zero after the first call.
     */
    @NonNull
    public BigDecimal getAmount() {
        if (mPrice == null) {
            mPrice = BigDecimal.ZERO;
        }

        return mPrice;
    }

    @NonNull
    public BigDecimal getPrice() {
        // Goes through getAmount, so Utils.amountToPrice never receives null.
        return Utils.amountToPrice(getAmount());
    }

    @NonNull
    public BigDecimal getServiceAmount() {
        // Same lazy default as getAmount: a null service amount becomes zero and stays zero.
        if (mServiceAmount == null) {
            mServiceAmount = BigDecimal.ZERO;
        }

        return mServiceAmount;
    }

    @NonNull
    public BigDecimal getServiceCostPrice() {
        return Utils.amountToPrice(getServiceAmount());
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * With no title set, the product string is used. Calling setTitle(null) brings this fallback
     * back.
     */
    public String getTitle() {
        return mTitle == null ? mProduct : mTitle;
    }

    public boolean isProduct() {
        // Calling equals on the constant makes a null mType give false instead of throwing.
        // "Product" with a capital letter does not match.
        return TYPE_PRODUCT.equals(mType);
    }

    public boolean isPayment() {
        return TYPE_PAYMENT.equals(mType);
    }

    public boolean isService() {
        return TYPE_SERVICE.equals(mType);
    }

    public boolean isDiscount() {
        return TYPE_DISCOUNT.equals(mType);
    }

    public boolean isDirectOrder() {
        // Substring test: "direct", or any string containing it such as "pin,direct", counts as
        // direct. Null or empty does not, and the isEmpty check keeps contains from running on
        // null.
        return !TextUtils.isEmpty(mDelivery) && mDelivery.contains(Delivery.DIRECT.getValue());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        OrderProductDto that = (OrderProductDto) o;
        // Enum constants are singletons, so reference comparison is enough for the status.
        if (mStatus != that.mStatus) {
            return false;
        }
        if (mProduct != null ? !mProduct.equals(that.mProduct) : that.mProduct != null) {
            return false;
        }
        if (mTitle != null ? !mTitle.equals(that.mTitle) : that.mTitle != null) {
            return false;
        }
        if (mDelivery != null ? !mDelivery.equals(that.mDelivery) : that.mDelivery != null) {
            return false;
        }
        if (mResult != null ? !mResult.equals(that.mResult) : that.mResult != null) {
            return false;
        }
        if (mPrice != null ? !mPrice.equals(that.mPrice) : that.mPrice != null) {
            return false;
        }
        if (mServiceAmount != null ? !mServiceAmount.equals(that.mServiceAmount) : that
                .mServiceAmount != null) {
            return false;
        }
        return mImage != null ? mImage.equals(that.mImage) : that.mImage == null;
    }

    @Override
    public int hashCode() {
        int result = mStatus != null ? mStatus.hashCode() : 0;
        result = 31 * result + (mProduct != null ? mProduct.hashCode() : 0);
        result = 31 * result + (mTitle != null ? mTitle.hashCode() : 0);
        result = 31 * result + (mDelivery != null ? mDelivery.hashCode() : 0);
        result = 31 * result + (mResult != null ? mResult.hashCode() : 0);
        result = 31 * result + (mPrice != null ? mPrice.hashCode() : 0);
        result = 31 * result + (mServiceAmount != null ? mServiceAmount.hashCode() : 0);
        result = 31 * result + (mImage != null ? mImage.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return OrderProductDto.class.getSimpleName() + "{" +
               "mStatus=" + mStatus +
               ", mProduct='" + mProduct + '\'' +
               ", mTitle='" + mTitle + '\'' +
               ", mDelivery='" + mDelivery + '\'' +
               ", mResult=" + mResult +
               ", mPrice=" + mPrice +
               ", mServiceAmount=" + mServiceAmount +
               ", mImage='" + mImage + '\'' +
               '}';
    }

    /**
     * Delivery modes, each paired with the lowercase string it stands for. isDirectOrder matches
     * against DIRECT's string.
     */
    public enum Delivery {
        DIRECT("direct"),
        PIN("pin");

        private final String value;
        Delivery(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
