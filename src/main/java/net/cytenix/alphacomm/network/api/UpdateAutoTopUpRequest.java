/*
 * Builds a POST request for the "autotopup.update" method that sends an auto top-up's msisdn and
 * events and expects a BooleanWrappedResponse. fillParams first lets the session base class add
 * its fields, then adds these two, with the events converted to a JSON tree by the injected Gson.
 */
package net.cytenix.alphacomm.network.api;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import net.cytenix.alphacomm.data.AutoTopUp;
import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.BooleanWrappedResponse;

public class UpdateAutoTopUpRequest extends SessionRequest<BooleanWrappedResponse> {
    private static final String JSON_MSISDN = "msisdn";
    private static final String JSON_EVENTS = "events";

    private final AutoTopUp mAutoTopUp;
    private final Gson mGson;

    public UpdateAutoTopUpRequest(@NonNull AutoTopUp autoTopUp,
                                  @NonNull Gson gson) {
        mAutoTopUp = autoTopUp;
        mGson = gson;
    }

    @Override
    public BaseRequest.HttpType getMethod() {
        return BaseRequest.HttpType.POST;
    }

    @Override
    protected void fillParams(@NonNull JsonObject bodyParams) {
        // Base fields go in first, so a later property with the same name replaces the base one in
        // the JsonObject.
        super.fillParams(bodyParams);
        bodyParams.addProperty(JSON_MSISDN, mAutoTopUp.getMsisdn());
        // If getEvents() returns null, Gson's toJsonTree yields JsonNull, so "events" is sent as
        // an explicit null.
        bodyParams.add(JSON_EVENTS, mGson.toJsonTree(mAutoTopUp.getEvents()));
    }

    @Override
    protected String getMethodName() {
        return "autotopup.update";
    }
}
