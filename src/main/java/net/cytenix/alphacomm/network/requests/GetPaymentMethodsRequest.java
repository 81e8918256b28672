/*
 * Requests the available payment methods via POST "get.paymentmethods". It extends BaseRequest
 * directly, so no session parameters are included.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.responses.PaymentMethodsResponse;
import net.cytenix.alphacomm.utils.Utils;

public class GetPaymentMethodsRequest extends BaseRequest<PaymentMethodsResponse> {

    public static final String JSON_PARAM_USER_AGENT = "userAgent";

    @Override
    protected void fillParams(@NonNull JsonObject params) {
        params.addProperty(JSON_PARAM_USER_AGENT, Utils.getUserAgent());
    }

    @Override
    public HttpType getMethod() {
        return HttpType.POST;
    }

    @Override
    protected String getMethodName() {
        return "get.paymentmethods";
    }

}
