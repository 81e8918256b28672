/*
 * Result of a discount validation: an int discount value plus either a code or a title. Each
 * factory fills one of the two strings and leaves the other null. The object can be passed as a
 * Parcelable or Java-serialized, and the Parcel constructor reads fields in the order
 * writeToParcel writes them.
 */
package net.cytenix.alphacomm.network.dto;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Serializable;

public class DiscountValidationResultDto implements Parcelable, Serializable {
    @Nullable
    private String mDiscountCode;
    @Nullable
    private String mTitle;
    private int mDiscountValue;

    public static DiscountValidationResultDto fromCode(@NonNull String discountCode, int discountValue) {
        return new DiscountValidationResultDto(discountCode, null, discountValue);
    }

    public static DiscountValidationResultDto fromTitle(@NonNull String title, int discountValue) {
        return new DiscountValidationResultDto(null, title, discountValue);
    }

    /**
     * The constructor is private, so callers build instances through fromCode or fromTitle.
     */
    private DiscountValidationResultDto(@Nullable String discountCode, @Nullable String title, int discountValue) {
        mDiscountCode = discountCode;
        mDiscountValue = discountValue;
        mTitle = title;
    }

    @Nullable
    public String getDiscountCode() {
        return mDiscountCode;
    }

    public int getDiscountValue() {
        return mDiscountValue;
    }

    /**
     * Stored as a String but returned as a CharSequence; it is null for results made by fromCode.
     */
    @Nullable
    public CharSequence getTitle() {
        return mTitle;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "mDiscountCode='" + mDiscountCode + '\'' +
                ", mDiscountValue='" + mDiscountValue + '\'' +
                ", mTitle='" + mTitle + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields go code, value, title, the same order the Parcel constructor reads; swapping the
        // int and a string would corrupt the read.
        dest.writeString(this.mDiscountCode);
        dest.writeInt(this.mDiscountValue);
        dest.writeString(this.mTitle);
    }

    protected DiscountValidationResultDto(Parcel in) {
        this.mDiscountCode = in.readString();
        this.mDiscountValue = in.readInt();
        this.mTitle = in.readString();
    }

    public static final Creator<DiscountValidationResultDto> CREATOR = new Creator<DiscountValidationResultDto>() {
        @Override
        public DiscountValidationResultDto createFromParcel(Parcel source) {
            return new DiscountValidationResultDto(source);
        }

        @Override
        public DiscountValidationResultDto[] newArray(int size) {
            return new DiscountValidationResultDto[size];
        }
    };
}
