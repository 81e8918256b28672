/*
 * Provider entry parsed from JSON and passed between Android components, holding name, image,
 * title and an array of categories. The Parcel constructor must read the fields in the order
 * writeToParcel writes them: name, image, categories, title. ProductDto.getImage(provider) reads
 * this image when a product has none of its own. Without an equals or hashCode override, two
 * providers are equal only when they are the same object.
 */
package net.cytenix.alphacomm.network.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;

@SuppressWarnings("unused")
public class ProviderDto implements Serializable, Parcelable {

    public static final Creator<ProviderDto> CREATOR = new Creator<ProviderDto>() {
        @Override
        public ProviderDto createFromParcel(Parcel in) {
            return new ProviderDto(in);
        }

        @Override
        public ProviderDto[] newArray(int size) {
            return new ProviderDto[size];
        }
    };
    @SerializedName("name")
    private String mName;

    @SerializedName("image")
    private String mImage;

    @SerializedName("categories")
    private CategoryDto[] mCategories;

    @SerializedName("title")
    private String mTitle;

    public ProviderDto(String name, String image, CategoryDto[] categories, String title) {
        mName = name;
        mImage = image;
        mCategories = categories;
        mTitle = title;
    }

    public String getName() {
        return mName;
    }

    public String getImage() {
        return mImage;
    }

    /**
     * Returns the stored array itself, so any change to its elements is seen by this provider.
     */
    public CategoryDto[] getCategories() {
        return mCategories;
    }

    public String getTitle() {
        return mTitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mImage);
        // Pairs with createTypedArray(CategoryDto.CREATOR) in the Parcel constructor; a null array
        // is written as null and comes back as null.
        dest.writeTypedArray(mCategories, flags);
        dest.writeString(mTitle);
    }

    protected ProviderDto(Parcel in) {
        mName = in.readString();
        mImage = in.readString();
        mCategories = in.createTypedArray(CategoryDto.CREATOR);
        mTitle = in.readString();
    }


    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "{" +
                "mName='" + mName + '\'' +
                ", mImage='" + mImage + '\'' +
                ", mCategories=" + Arrays.toString(mCategories) +
                ", mTitle=" + mTitle +
                '}';
    }
}
