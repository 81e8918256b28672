/*
 * Describes a selectable payment method with an enabled flag, a cost, a name and a logo URL. It
 * can travel between Android components as a Parcel or through Java serialization. It is built
 * from a parcel, from an OrderPaymentMethod, or from explicit values. getCost reports the stored
 * cost divided by 100.
 */
package net.cytenix.alphacomm.network.dto;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;

public class PaymentMethodDto implements Parcelable, Serializable {

    public static final Creator<PaymentMethodDto> CREATOR = new Creator<PaymentMethodDto>() {
        @Override
        public PaymentMethodDto createFromParcel(Parcel in) {
            return new PaymentMethodDto(in);
        }

        @Override
        public PaymentMethodDto[] newArray(int size) {
            return new PaymentMethodDto[size];
        }
    };

    private static final BigDecimal CENTS_IN = new BigDecimal("100");
    private boolean mEnabled = true;
    private BigDecimal mCost;
    private String mName;
    private String mLogoUrl;

    /**
     * Reads in exactly the order writeToParcel writes: flag as int, cost, name, logo URL. Changing
     * one side without the other misreads every later field.
     */
    protected PaymentMethodDto(Parcel in) {
        mEnabled = in.readInt() != 0;
        mCost = (BigDecimal) in.readSerializable();
        mName = in.readString();
        mLogoUrl = in.readString();
    }

    /**
     * Takes price and name from the order's payment method; the logo URL stays null.
     */
    public PaymentMethodDto(OrderPaymentMethod paymentMethod) {
        mEnabled = true;
        mCost = paymentMethod.getPrice();
        mName = paymentMethod.getName();
    }

    @Deprecated
    public PaymentMethodDto(boolean enabled, BigDecimal cost, String name) {
        mEnabled = enabled;
        mCost = cost;
        mName = name;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    @NonNull
    public BigDecimal getCost() {
        if (mCost == null) {
            mCost = BigDecimal.ZERO;
        }

        // Divides by 100 with DECIMAL32, which keeps 7 significant digits and rounds half-even.
        // 250 gives 2.5, and 12345678 gives 123456.8. A null cost is first stored as zero, so
        // later parcels carry zero.
        return mCost.divide(CENTS_IN, MathContext.DECIMAL32);
    }

    public String getName() {
        // Both null and empty names come back as "", so callers never get null.
        return TextUtils.isEmpty(mName) ? "" : mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getLogoUrl() {
        return mLogoUrl;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mEnabled ? 1 : 0);
        dest.writeSerializable(mCost);
        dest.writeString(mName);
        dest.writeString(mLogoUrl);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "mEnabled=" + mEnabled +
                ", mCost=" + mCost +
                ", mName='" + mName + '\'' +
                ", mLogoUrl='" + mLogoUrl + '\'' +
                '}';
    }
}
