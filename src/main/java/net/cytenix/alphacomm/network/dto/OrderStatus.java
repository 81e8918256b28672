/*
 * Lists the order states. Each constant except UNKNOWN is mapped from a lowercase JSON string
 * through Gson's SerializedName and paired with a string resource for display. COMPLETE shows the
 * same text as PAID.
 */
package net.cytenix.alphacomm.network.dto;

import android.support.annotation.StringRes;

import com.google.gson.annotations.SerializedName;

import net.cytenix.alphacomm.R;

public enum OrderStatus {

    @SerializedName("open")
    OPEN(R.string.payment_status_open),

    @SerializedName("paid")
    PAID(R.string.payment_status_paid),

    @SerializedName("complete")
    COMPLETE(R.string.payment_status_paid),

    @SerializedName("error")
    ERROR(R.string.error),

    @SerializedName("cancelled")
    CANCELLED(R.string.payment_status_canceled),

    // Fall-back value for a missing or unrecognised status
    UNKNOWN(R.string.payment_status_unknown);

    /**
     * Android string resource id; callers resolve it to localized text.
     */
    private final int mDisplayName;

    OrderStatus(@StringRes int displayName) {
        mDisplayName = displayName;
    }

    @StringRes
    public int getDisplayName() {
        return mDisplayName;
    }
}
