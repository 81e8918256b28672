package net.cytenix.alphacomm.network.dto;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One iDEAL bank: the id the backend expects back in the "bank" field, and the name shown to the
 * user.
 */
public class BankDto implements Parcelable {

    /**
     * Parcelable needs this public static CREATOR field to rebuild the object from a Parcel.
     */
    public static final Creator<BankDto> CREATOR = new Creator<BankDto>() {
        @Override
        public BankDto createFromParcel(Parcel in) {
            return new BankDto(in);
        }

        @Override
        public BankDto[] newArray(int size) {
            return new BankDto[size];
        }
    };

    private String mId;
    private String mName;

    /**
     * @param key   bank id/code, the key of the backend's bank map
     * @param value display name, the value of that map
     */
    public BankDto(String key, String value) {
        mId = key;
        mName = value;
    }

    /**
     * Must read in the same order writeToParcel writes: id, name.
     */
    protected BankDto(Parcel in) {
        mId = in.readString();
        mName = in.readString();
    }

    public String getId() {
        return mId;
    }

    /**
     * Never null; a missing name falls back to the id.
     */
    public String getName() {
        if (!TextUtils.isEmpty(mName)) {
            return mName;
        }
        // Name null or "" with id "abc" gives "abc"; if both are null, the result is "".
        return mId == null ? "" : mId;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these back in this order. Adding a field means changing
        // both places.
        dest.writeString(mId);
        dest.writeString(mName);
    }

    /**
     * The display name, so an ArrayAdapter shows the bank as the user knows it.
     */
    @Override
    public String toString() {
        return getName();
    }
}
