/*
 * Builds the POST body for "autotopup.create" from an AutoTopUp. Payment, msisdn and amount become
 * plain properties, and options and events become nested JSON made by the supplied Gson. All of
 * these are added after the fields the parent session request contributes.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import net.cytenix.alphacomm.data.AutoTopUp;
import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.BooleanWrappedResponse;

public class AddAutoTopUpRequest extends SessionRequest<BooleanWrappedResponse> {
    private static final String JSON_PAYMENT = "payment";
    private static final String JSON_MSISDN = "msisdn";
    private static final String JSON_AMOUNT = "amount";
    private static final String JSON_OPTIONS = "options";
    private static final String JSON_EVENTS = "events";

    private final AutoTopUp mAutoTopUp;
    /**
     * Used only to turn options and events into JSON trees, so those nested objects follow this
     * Gson's rules. With the GsonFactory instance that means stripped m prefixes and nulls written
     * out.
     */
    private final Gson mGson;

    public AddAutoTopUpRequest(@NonNull AutoTopUp autoTopUp, @NonNull Gson gson) {
        mAutoTopUp = autoTopUp;
        mGson = gson;
    }

    @Override
    public HttpType getMethod() {
        return HttpType.POST;
    }

    @Override
    protected void fillParams(@NonNull JsonObject jsonObject) {
        // Runs first so the parent class's fields are in place before the top-up fields are added.
        super.fillParams(jsonObject);

        jsonObject.addProperty(JSON_PAYMENT, mAutoTopUp.getPayment());
        jsonObject.addProperty(JSON_MSISDN, mAutoTopUp.getMsisdn());
        jsonObject.addProperty(JSON_AMOUNT, mAutoTopUp.getAmount());

        jsonObject.add(JSON_OPTIONS, mGson.toJsonTree(mAutoTopUp.getOptions()));
        jsonObject.add(JSON_EVENTS, mGson.toJsonTree(mAutoTopUp.getEvents()));
    }

    @Override
    protected String getMethodName() {
        return "autotopup.create";
    }
}
