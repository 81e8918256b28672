/*
 * Fetches the payment methods for auto top-up from "autotopup.paymentmethods", sending the user
 * agent and the current session.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.responses.PaymentMethodsResponse;
import net.cytenix.alphacomm.utils.Singletons;
import net.cytenix.alphacomm.utils.Utils;

/**
 * Extends BaseRequest and adds the session field itself rather than inheriting it from
 * SessionRequest.
 */
public class GetAutoTopUpPaymentMethodsRequest extends BaseRequest<PaymentMethodsResponse> {
    public static final String JSON_SESSION = "session";
    public static final String JSON_PARAM_USER_AGENT = "userAgent";

    @Override
    protected void fillParams(@NonNull JsonObject jsonObject) {
        jsonObject.addProperty(JSON_PARAM_USER_AGENT, Utils.getUserAgent());
        // The session is read from the auth manager each time fillParams runs, not at
        // construction, so it is whatever the manager holds at that moment.
        jsonObject.addProperty(JSON_SESSION, Singletons.getAuthManager().getSession());
    }

    @Override
    public HttpType getMethod() {
        return HttpType.POST;
    }

    @Override
    protected String getMethodName() {
        return "autotopup.paymentmethods";
    }
}
