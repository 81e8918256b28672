/*
 * Immutable pair of banner image and link strings that can be passed as a Parcelable or
 * Java-serialized. equals and hashCode use both fields, with two nulls counting as equal.
 */
package net.cytenix.alphacomm.network.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class BannerInfoDto implements Serializable, Parcelable {
    private final String mImage;
    private final String mLink;

    public BannerInfoDto(String image, String link) {
        mImage = image;
        mLink = link;
    }

    public String getImage() {
        return mImage;
    }

    public String getLink() {
        return mLink;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass() rather than using instanceof means a subclass instance never equals
        // a plain BannerInfoDto.
        if (o == null || getClass() != o.getClass()) return false;

        BannerInfoDto that = (BannerInfoDto) o;

        if (mImage != null ? !mImage.equals(that.mImage) : that.mImage != null) return false;
        // Negating the mismatch test gives true when the links match, including when both are
        // null.
        return !(mLink != null ? !mLink.equals(that.mLink) : that.mLink != null);

    }

    @Override
    public int hashCode() {
        int result = mImage != null ? mImage.hashCode() : 0;
        // Null fields add 0, so a banner with both fields null hashes to 0; 31 mixes the image
        // hash with the link hash.
        result = 31 * result + (mLink != null ? mLink.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "mImage='" + mImage + '\'' +
                ", mLink='" + mLink + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor; changing one
        // without the other swaps image and link.
        dest.writeString(this.mImage);
        dest.writeString(this.mLink);
    }

    protected BannerInfoDto(Parcel in) {
        this.mImage = in.readString();
        this.mLink = in.readString();
    }

    /**
     * Android looks up this public static CREATOR to rebuild instances and arrays from a parcel.
     */
    public static final Creator<BannerInfoDto> CREATOR = new Creator<BannerInfoDto>() {
        @Override
        public BannerInfoDto createFromParcel(Parcel source) {
            return new BannerInfoDto(source);
        }

        @Override
        public BannerInfoDto[] newArray(int size) {
            return new BannerInfoDto[size];
        }
    };
}
