/*
 * Asks over POST "get.requiredfields" for the required fields of one payment method. The name
 * given to the constructor is sent under "payment", alongside whatever the SessionRequest parent
 * puts into the parameters.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.GetFieldsForPaymentMethodResponse;

public class GetFieldsForPaymentMethodRequest extends SessionRequest<GetFieldsForPaymentMethodResponse> {

    public static final String JSON_PARAM_PAYMENT = "payment";

    private final String mMethodName;

    public GetFieldsForPaymentMethodRequest(String name) {
        mMethodName = name;
    }

    @Override
    protected void fillParams(@NonNull JsonObject params) {
        // The parent fills first, so its entries are in place before "payment" is added. Because
        // Gson's JsonObject replaces an existing key, a parent entry with the same name would be
        // overwritten here.
        super.fillParams(params);
        params.addProperty(JSON_PARAM_PAYMENT, mMethodName);
    }

    @Override
    public HttpType getMethod() {
        return HttpType.POST;
    }

    @Override
    protected String getMethodName() {
        return "get.requiredfields";
    }
}
