/*
 * Outcome of a voucher top-up, with phone number, status and balance. isTransactionSuccessful and
 * getResultMessage both read the status string: the first gives a yes-or-no answer, the second a
 * string resource id for display.
 */
package net.cytenix.alphacomm.network.dto;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.math.BigDecimal;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.utils.Utils;

public class VoucherDto {

    private static final String RESULT_FAILURE = "failure";
    private static final String RESULT_INVALID_MSISDN = "invalid_msisdn";
    private static final String RESULT_INVALID_VOUCHER = "invalid_voucher";
    private static final String RESULT_LIMIT_EXCEEDED = "limit_exceeded";
    private static final String RESULT_SUCCESS = "success";

    private String mMsisdn;
    private String mStatus;
    private BigDecimal mBalance;

    public String getMsisdn() {
        return mMsisdn;
    }

    public String getStatus() {
        return mStatus;
    }

    public BigDecimal getBalance() {
        // Returns zero for a missing balance without storing it, so the field itself stays null.
        return mBalance == null ? BigDecimal.ZERO : mBalance;
    }

    @NonNull
    public BigDecimal getPrice() {
        return Utils.amountToPrice(getBalance());
    }

    public boolean isTransactionSuccessful() {
        return RESULT_SUCCESS.equals(mStatus);
    }

    public int getResultMessage() {
        // Callers need a status equal, case-sensitively, to one of the five constants. A null or
        // empty status, or any other text, throws IllegalStateException instead of yielding a
        // message; "success" gives the top-up success text, while "SUCCESS" throws.
        if (TextUtils.isEmpty(mStatus)) {
            throw new IllegalStateException();
        }

        switch (mStatus) {
            case RESULT_SUCCESS:
                return R.string.code_input_voucher_topup_success;

            case RESULT_FAILURE:
                return R.string.code_input_voucher_topup_failure;

            case RESULT_LIMIT_EXCEEDED:
                return R.string.code_input_voucher_topup_limit_exceeded;

            case RESULT_INVALID_MSISDN:
                return R.string.code_input_voucher_topup_invalid_msisdn;

            case RESULT_INVALID_VOUCHER:
                return R.string.code_input_voucher_topup_invalid_voucher;

            default:
                throw new IllegalStateException();
        }
    }

    @Override
    public String toString() {
        return VoucherDto.class.getSimpleName() + "{" +
                "mMsisdn='" + mMsisdn + '\'' +
                ", mStatus='" + mStatus + '\'' +
                ", mBalance=" + mBalance +
                '}';
    }
}
