/*
 * Fetches the auto top-up settings for one phone number from "autotopup.get", along with the
 * session parameters.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.AutoTopUpResponse;

public class GetAutoTopUpRequest extends SessionRequest<AutoTopUpResponse> {
    private static final String JSON_MSISDN = "msisdn";

    private final String mPhoneNumber;

    public GetAutoTopUpRequest(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    @Override
    public HttpType getMethod() {
        return HttpType.POST;
    }

    @Override
    protected void fillParams(@NonNull JsonObject jsonObject) {
        super.fillParams(jsonObject);
        // The phone number is sent under the key "msisdn".
        jsonObject.addProperty(JSON_MSISDN, mPhoneNumber);
    }

    @Override
    protected String getMethodName() {
        return "autotopup.get";
    }
}
