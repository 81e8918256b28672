/*
 * Checks a discount code through "discount.validate" and expects a DiscountValidateResponse.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.responses.DiscountValidateResponse;
import net.cytenix.alphacomm.utils.Utils;

/**
 * Based on BaseRequest, so no session fields are added. The body holds only the user agent and the
 * code.
 */
public class DiscountValidateRequest extends BaseRequest<DiscountValidateResponse> {
    public static final String JSON_PARAM_DISCOUNT_CODE = "discountCode";
    public static final String JSON_PARAM_USER_AGENT = "userAgent";

    private final String mDiscountCode;

    public DiscountValidateRequest(String discountCode) {
        mDiscountCode = discountCode;
    }

    @Override
    protected void fillParams(@NonNull JsonObject jsonObject) {
        // The user agent string comes from Utils.getUserAgent each time the body is built.
        jsonObject.addProperty(JSON_PARAM_USER_AGENT, Utils.getUserAgent());
        jsonObject.addProperty(JSON_PARAM_DISCOUNT_CODE, mDiscountCode);
    }

    @Override
    public HttpType getMethod() {
        return HttpType.POST;
    }

    @Override
    protected String getMethodName() {
        return "discount.validate";
    }
}
