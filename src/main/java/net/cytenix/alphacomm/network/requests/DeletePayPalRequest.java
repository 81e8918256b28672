/*
 * Posts a PayPal entry id to "paypal.delete" with the session parameters.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.BooleanWrappedResponse;

public class DeletePayPalRequest extends SessionRequest<BooleanWrappedResponse> {
    private static final String JSON_PAYPAL_ID = "paypalId";

    private final long mId;

    public DeletePayPalRequest(long id) {
        mId = id;
    }

    @Override
    public HttpType getMethod() {
        return HttpType.POST;
    }

    @Override
    protected void fillParams(@NonNull JsonObject jsonObject) {
        super.fillParams(jsonObject);
        // The long id is written as a JSON number under "paypalId", e.g. 7 rather than "7".
        jsonObject.addProperty(JSON_PAYPAL_ID, mId);
    }

    @Override
    protected String getMethodName() {
        return "paypal.delete";
    }
}
