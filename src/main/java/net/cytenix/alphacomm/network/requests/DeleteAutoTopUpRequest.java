/*
 * Asks "autotopup.delete" to remove the auto top-up for one msisdn, sent with the session
 * request's parameters and expecting a BooleanWrappedResponse.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.BooleanWrappedResponse;

public class DeleteAutoTopUpRequest extends SessionRequest<BooleanWrappedResponse> {

    private static final String JSON_MSISDN = "msisdn";

    /**
     * Stored at construction and read only when fillParams builds the body.
     */
    private final String mMsisdn;

    public DeleteAutoTopUpRequest(String msisdn) {
        mMsisdn = msisdn;
    }

    @Override
    public HttpType getMethod() {
        return HttpType.POST;
    }

    @Override
    protected void fillParams(@NonNull JsonObject jsonObject) {
        // Parent fields go in before the msisdn.
        super.fillParams(jsonObject);
        // The whole mMsisdn string goes out as a single value, so no splitting or array is
        // applied.
        jsonObject.addProperty(JSON_MSISDN, mMsisdn);
    }

    @Override
    protected String getMethodName() {
        return "autotopup.delete";
    }
}
