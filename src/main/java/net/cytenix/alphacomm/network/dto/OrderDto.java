/*
 * Models one order: an id, date, status, payment method, gift flag, amount and an array of
 * OrderProductDto line items. The first item of type product is treated as the core product, and
 * getMsisdn reads its value from that item's delivery result. getNonCoreProducts collects every
 * item whose type is not product. getStatus and getAmount store a default in place of a null
 * field, and getPrice passes the amount through Utils.amountToPrice. equals and hashCode both
 * cover all eight fields, so a new field must be added to both.
 */
package net.cytenix.alphacomm.network.dto;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.cytenix.alphacomm.utils.Utils;

public class OrderDto implements Serializable {

    private long mOrderId;
    private OrderProductDto[] mProducts;
    private OrderStatus mStatus;
    private Date mDate;
    private String mMsisdn;
    private OrderPaymentMethod mPaymentMethod;
    private boolean mIsGift;
    private BigDecimal mAmount;

    public boolean isGift() {
        return mIsGift;
    }

    /**
     * Ignores mMsisdn and reads the core product's delivery result. Returns "" when there is no
     * core product or it has no result.
     */
    public String getMsisdn() {
        OrderProductDto coreProduct = getCoreProduct();
        return coreProduct != null && coreProduct.getResult() != null ?
                coreProduct.getResult().getValue() : "";
    }

    public Date getDate() {
        return mDate;
    }

    @NonNull
    public OrderStatus getStatus() {
        // The fallback is written into the field, so after this call equals and hashCode see
        // UNKNOWN instead of null.
        if (mStatus == null) {
            mStatus = OrderStatus.UNKNOWN;
        }

        return mStatus;
    }

    @Nullable
    public OrderProductDto[] getProducts() {
        return mProducts;
    }

    public long getOrderId() {
        return mOrderId;
    }

    public OrderPaymentMethod getPaymentMethod() {
        return mPaymentMethod;
    }

    @NonNull
    public BigDecimal getAmount() {
        // Zero is stored in the field, so later equals and hashCode calls compare against zero
        // instead of null.
        if (mAmount == null) {
            mAmount = BigDecimal.ZERO;
        }

        return mAmount;
    }

    @NonNull
    public BigDecimal getPrice() {
        return Utils.amountToPrice(getAmount());
    }

    @Nullable
    public OrderProductDto getCoreProduct() {
        int coreIndex = getCoreIndex();
        // getCoreIndex returns -1 when there are no items or none has type product, and that
        // becomes null here.
        return coreIndex >= 0 ? mProducts[coreIndex] : null;
    }

    /**
     * Returns an empty list, never null. For items typed [product, discount, payment], the result
     * is [discount, payment]. Items of type product, including any after the first, are left out.
     */
    @Nullable
    public List<OrderProductDto> getNonCoreProducts() {
        List<OrderProductDto> orderProducts = new ArrayList<>();
        if (mProducts == null) {
            return orderProducts;
        }
        for (OrderProductDto orderProduct : mProducts) {
            if (!orderProduct.isProduct()) {
                orderProducts.add(orderProduct);
            }
        }
        return orderProducts;
    }

    private int getCoreIndex() {
        if (mProducts == null) {
            return -1;
        }

        // Linear scan that stops at the first product, so only the earliest one is the core.
        for (int i = 0; i < mProducts.length; ++i) {
            if (mProducts[i].isProduct()) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        OrderDto orderDto = (OrderDto) o;
        if (mOrderId != orderDto.mOrderId) {
            return false;
        }
        if (mIsGift != orderDto.mIsGift) {
            return false;
        }
        // Compares items pairwise with OrderProductDto.equals, and treats two null arrays as
        // equal.
        if (!Arrays.equals(mProducts, orderDto.mProducts)) {
            return false;
        }
        if (mStatus != orderDto.mStatus) {
            return false;
        }
        if (mDate != null ? !mDate.equals(orderDto.mDate) : orderDto.mDate != null) {
            return false;
        }
        if (mMsisdn != null ? !mMsisdn.equals(orderDto.mMsisdn) : orderDto.mMsisdn != null) {
            return false;
        }
        if (mPaymentMethod != null ? !mPaymentMethod.equals(orderDto.mPaymentMethod) : orderDto
                .mPaymentMethod != null) {
            return false;
        }
        // BigDecimal.equals also compares scale, so amounts 1.0 and 1.00 make two orders unequal.
        return mAmount != null ? mAmount.equals(orderDto.mAmount) : orderDto.mAmount == null;

    }

    @Override
    public int hashCode() {
        // Folds the high and low 32 bits of the long id together. Id 5 gives 5.
        int result = (int) (mOrderId ^ (mOrderId >>> 32));
        result = 31 * result + (mProducts != null ? Arrays.hashCode(mProducts) : 0);
        result = 31 * result + (mStatus != null ? mStatus.hashCode() : 0);
        result = 31 * result + (mDate != null ? mDate.hashCode() : 0);
        result = 31 * result + (mMsisdn != null ? mMsisdn.hashCode() : 0);
        result = 31 * result + (mPaymentMethod != null ? mPaymentMethod.hashCode() : 0);
        result = 31 * result + (mIsGift ? 1 : 0);
        result = 31 * result + (mAmount != null ? mAmount.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the items by content instead of as an array reference.
        return OrderDto.class.getSimpleName() + "{" +
               "mOrderId=" + mOrderId +
               ", mProducts=" + Arrays.toString(mProducts) +
               ", mStatus=" + mStatus +
               ", mDate=" + mDate +
               ", mMsisdn='" + mMsisdn + '\'' +
               ", mPaymentMethod=" + mPaymentMethod +
               ", mIsGift=" + mIsGift +
               ", mAmount=" + mAmount +
               '}';
    }
}
