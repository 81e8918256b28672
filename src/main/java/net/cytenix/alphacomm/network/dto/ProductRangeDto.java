/*
 * Bounds of a range of product amounts parsed from JSON, with an id prefix and a request type;
 * every getter except getIdPrefix never returns null.
 */
package net.cytenix.alphacomm.network.dto;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;

import net.cytenix.alphacomm.utils.Utils;

public class ProductRangeDto implements Serializable {

    @SerializedName("id_prefix")
    @Nullable
    private String mIdPrefix;

    @SerializedName("min")
    @Nullable
    private BigDecimal mMin;

    @SerializedName("max")
    @Nullable
    private BigDecimal mMax;

    @SerializedName("requestType")
    @Nullable
    private String mRequestType;

    @Nullable
    public String getIdPrefix() {
        return mIdPrefix;
    }

    @NonNull
    public BigDecimal getMin() {
        // Stores zero for a missing bound, then returns the bound passed through
        // Utils.amountToPrice, while mMin itself keeps the unconverted value; getMax works the
        // same way.
        if (mMin == null) {
            mMin = BigDecimal.ZERO;
        }
        return Utils.amountToPrice(mMin);
    }

    @NonNull
    public BigDecimal getMax() {
        if (mMax == null) {
            mMax = BigDecimal.ZERO;
        }
        return Utils.amountToPrice(mMax);
    }

    @NonNull
    public String getRequestType() {
        // Maps a missing value to the empty string so callers can compare it without a null check.
        return mRequestType == null ? "" : mRequestType;
    }
}
