/*
 * Mutable holder for a delivery result: a top-up code, exposed through getValue, and optional file
 * content with MIME type and extension. It is filled by Gson, by DeliveryResultDeserializer
 * through the no-arg constructor and setTopupCode, or from a parcel. equals and hashCode cover all
 * four strings, each compared null-safely.
 */
package net.cytenix.alphacomm.network.dto;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.Serializable;

public class DeliveryResultDto implements Serializable, Parcelable, DeliveryResult {
    private String mTopupCode;
    private String mFileContent;
    private String mFileMimetype;
    private String mFileExtension;

    public DeliveryResultDto(@Nullable String topupCode, @Nullable String fileContent, @Nullable String fileMimetype,
                             @Nullable String fileExtension) {
        mTopupCode = topupCode;
        mFileContent = fileContent;
        mFileMimetype = fileMimetype;
        mFileExtension = fileExtension;
    }

    /**
     * Returns the top-up code field, which stays null unless the constructor, setter, Gson or a
     * parcel set it.
     */
    @Override
    public String getValue() {
        return mTopupCode;
    }

    public void setTopupCode(String topupCode) {
        this.mTopupCode = topupCode;
    }

    @Override
    public String getFileContent() {
        return mFileContent;
    }

    public void setFileContent(String fileContent) {
        this.mFileContent = fileContent;
    }

    @Override
    public String getFileMimetype() {
        return mFileMimetype;
    }

    public void setFileMimetype(String fileMimetype) {
        this.mFileMimetype = fileMimetype;
    }

    @Override
    public String getFileExtension() {
        return mFileExtension;
    }

    public void setFileExtension(String fileExtension) {
        this.mFileExtension = fileExtension;
    }

    /**
     * TextUtils.isEmpty treats null and "" the same, so both report false.
     */
    public boolean hasTopUpCode() {
        return !TextUtils.isEmpty(mTopupCode);
    }

    /**
     * Only mFileContent is tested; a result with content but no MIME type or extension still
     * reports true.
     */
    public boolean hasImageCode() {
        return !TextUtils.isEmpty(mFileContent);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass() check means a subclass instance never equals a DeliveryResultDto.
        if (o == null || getClass() != o.getClass()) return false;

        DeliveryResultDto resultDto = (DeliveryResultDto) o;

        if (mTopupCode != null ? !mTopupCode.equals(resultDto.mTopupCode) : resultDto.mTopupCode != null) return false;
        if (mFileContent != null ? !mFileContent.equals(resultDto.mFileContent) : resultDto.mFileContent != null) return false;
        if (mFileMimetype != null ? !mFileMimetype.equals(resultDto.mFileMimetype) : resultDto.mFileMimetype != null) return
                false;
        return !(mFileExtension != null ? !mFileExtension.equals(resultDto.mFileExtension) : resultDto.mFileExtension != null);

    }

    @Override
    public int hashCode() {
        // All four fields null gives 0; each field is mixed in with 31, in the same order equals
        // compares them.
        int result = mTopupCode != null ? mTopupCode.hashCode() : 0;
        result = 31 * result + (mFileContent != null ? mFileContent.hashCode() : 0);
        result = 31 * result + (mFileMimetype != null ? mFileMimetype.hashCode() : 0);
        result = 31 * result + (mFileExtension != null ? mFileExtension.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return DeliveryResultDto.class.getSimpleName() + "{" +
                "mTopupCode='" + mTopupCode + "'" +
                "mFileContent='" + mFileContent + '\'' +
                ", mFileMimetype='" + mFileMimetype + '\'' +
                ", mFileExtension='" + mFileExtension + '\'' +
                '}';
    }


    @Override public int describeContents() {
        return 0;
    }

    /**
     * The order must match the Parcel constructor: code, content, MIME type, extension. Reordering
     * one side shifts every value into the wrong field.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mTopupCode);
        dest.writeString(this.mFileContent);
        dest.writeString(this.mFileMimetype);
        dest.writeString(this.mFileExtension);
    }

    /**
     * Leaves all four fields null; DeliveryResultDeserializer uses it for a bare string and then
     * calls setTopupCode.
     */
    public DeliveryResultDto() {
    }

    protected DeliveryResultDto(Parcel in) {
        this.mTopupCode = in.readString();
        this.mFileContent = in.readString();
        this.mFileMimetype = in.readString();
        this.mFileExtension = in.readString();
    }

    /**
     * Android rebuilds instances through this CREATOR, which always produces the concrete
     * DeliveryResultDto.
     */
    public static final Parcelable.Creator<DeliveryResultDto> CREATOR = new Parcelable.Creator<DeliveryResultDto>() {
        @Override public DeliveryResultDto createFromParcel(Parcel source) {
            return new DeliveryResultDto(source);
        }

        @Override public DeliveryResultDto[] newArray(int size) {
            return new DeliveryResultDto[size];
        }
    };
}
