/*
 * Posts an msisdn and a voucher pin to "voucher.topup" and expects a VoucherResponse.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.responses.VoucherResponse;

/**
 * Extends BaseRequest, not SessionRequest, and its fillParams does not call super. The body
 * therefore holds only the msisdn and pin fields, with no session data.
 */
public class CheckoutVoucherRequest extends BaseRequest<VoucherResponse> {
    public static final String MSISDN = "msisdn";
    public static final String PIN = "pin";

    private final String mMsisdn;
    private final String mPin;

    public CheckoutVoucherRequest(final String msisdn, final String pin) {
        mMsisdn = msisdn;
        mPin = pin;
    }

    @Override
    public HttpType getMethod() {
        return HttpType.POST;
    }

    @Override
    protected void fillParams(@NonNull JsonObject jsonObject) {
        jsonObject.addProperty(MSISDN, mMsisdn);
        jsonObject.addProperty(PIN, mPin);
    }

    @Override
    protected String getMethodName() {
        return "voucher.topup";
    }
}
