/*
 * Product category read from JSON through its SerializedName keys and passed between components as
 * a Parcelable. It holds name, image, products, an optional product range (whose presence
 * withCustomAmount reports) and display texts. getTitle prefers the title, falls back to the
 * deprecated friendly name, and replaces the ":price" placeholder with a given price.
 */
package net.cytenix.alphacomm.network.dto;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CategoryDto implements Parcelable, Serializable {
    /**
     * String.replace matches this placeholder literally, not as a regex, and replaces every
     * occurrence.
     */
    private static final String PRICE = ":price";
    @SerializedName("name")
    private String mName;
    @SerializedName("image")
    private String mImage;
    @SerializedName("products-range")
    @Nullable
    private ProductRangeDto mProductsRange;
    @SerializedName("friendly-name")
    @Deprecated
    @Nullable
    private String mFriendlyName;
    @SerializedName("title")
    @Nullable
    private String mTitle;
    @SerializedName("products")
    private ProductDto[] mProducts;

    public CategoryDto(String name, String image, @Nullable ProductRangeDto productsRange,
                       @Nullable String friendlyName, @Nullable String title,
                       ProductDto[] products) {
        mName = name;
        mImage = image;
        mProductsRange = productsRange;
        mFriendlyName = friendlyName;
        mTitle = title;
        mProducts = products;
    }

    public String getName() {
        return mName;
    }

    public String getImage() {
        return mImage;
    }

    public boolean withCustomAmount() {
        return mProductsRange != null;
    }

    @Nullable
    public ProductRangeDto getProductsRange() {
        return mProductsRange;
    }

    /**
     * Passing null takes the no-price branch, so any ":price" placeholder comes back unreplaced.
     */
    public String getTitle() {
        return getTitle(null);
    }

    /**
     * Returns the title with the ":price" placeholder replaced by the given price, or the raw title if no price is given.
     */
    public String getTitle(@Nullable String price) {
        // For example, title "Top up :price" with price "€10" gives "Top up €10"; with price null
        // or "" it gives "Top up :price". If both title and friendly name are empty, "" is
        // returned, never null.
        if (TextUtils.isEmpty(price)) {
            // An empty but non-null title counts as missing, so the friendly name is used instead.
            if (!TextUtils.isEmpty(mTitle)) {
                return mTitle;
            } else if (!TextUtils.isEmpty(mFriendlyName)) {
                return mFriendlyName;
            }
        } else {
            if (!TextUtils.isEmpty(mTitle)) {
                // The price is copied as it is, so a "$" or "\" in it stays.
                return mTitle.replace(PRICE, price);
            } else if (!TextUtils.isEmpty(mFriendlyName)) {
                return mFriendlyName.replace(PRICE, price);
            }
        }

        return "";
    }

    public ProductDto[] getProducts() {
        return mProducts;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mName);
        dest.writeString(this.mImage);
        // The range travels by Java serialization, so ProductRangeDto must be Serializable. A null
        // range round-trips as null through readSerializable.
        dest.writeSerializable(this.mProductsRange);
        dest.writeString(this.mFriendlyName);
        dest.writeString(this.mTitle);
        // Each ProductDto is written with its own writeToParcel, and createTypedArray with
        // ProductDto.CREATOR restores them.
        dest.writeTypedArray(this.mProducts, flags);
    }

    /**
     * Reads must follow the write order exactly: name, image, range, friendly name, title,
     * products.
     */
    protected CategoryDto(Parcel in) {
        this.mName = in.readString();
        this.mImage = in.readString();
        this.mProductsRange = (ProductRangeDto) in.readSerializable();
        this.mFriendlyName = in.readString();
        this.mTitle = in.readString();
        this.mProducts = in.createTypedArray(ProductDto.CREATOR);
    }

    public static final Creator<CategoryDto> CREATOR = new Creator<CategoryDto>() {
        @Override
        public CategoryDto createFromParcel(Parcel source) {
            return new CategoryDto(source);
        }

        @Override
        public CategoryDto[] newArray(int size) {
            return new CategoryDto[size];
        }
    };
}
