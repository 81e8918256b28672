/*
 * Posts a SEPA direct debit id to "sepadirectdebit.delete" with the session parameters.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.BooleanWrappedResponse;

public class DeleteSepaRequest extends SessionRequest<BooleanWrappedResponse> {
    public static final String JSON_SEPA_ID = "sepaId";

    private final String mId;

    public DeleteSepaRequest(long id) {
        // The id is turned into text here, so sepaId goes out as a JSON string, e.g. "42". The
        // card and PayPal deletions send their ids as numbers instead.
        mId = Long.toString(id);
    }

    @Override
    public HttpType getMethod() {
        return HttpType.POST;
    }

    @Override
    protected void fillParams(@NonNull JsonObject jsonObject) {
        super.fillParams(jsonObject);
        jsonObject.addProperty(JSON_SEPA_ID, mId);
    }

    @Override
    protected String getMethodName() {
        return "sepadirectdebit.delete";
    }
}
