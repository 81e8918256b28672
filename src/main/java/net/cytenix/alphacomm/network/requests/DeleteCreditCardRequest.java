/*
 * Posts a card id to "creditcard.delete" with the session parameters.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.BooleanWrappedResponse;

public class DeleteCreditCardRequest extends SessionRequest<BooleanWrappedResponse> {
    private static final String JSON_CARD_ID = "cardId";

    private final long mId;

    public DeleteCreditCardRequest(long id) {
        mId = id;
    }

    @Override
    public HttpType getMethod() {
        return HttpType.POST;
    }

    @Override
    protected void fillParams(@NonNull JsonObject jsonObject) {
        super.fillParams(jsonObject);
        // The long id is written as a JSON number under "cardId", e.g. 42 rather than "42".
        jsonObject.addProperty(JSON_CARD_ID, mId);
    }

    @Override
    protected String getMethodName() {
        return "creditcard.delete";
    }
}
