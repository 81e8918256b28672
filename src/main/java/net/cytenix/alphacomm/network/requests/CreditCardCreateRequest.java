/*
 * Posts a redirect value to "creditcard.create" along with the session parameters and expects a
 * UrlResponse.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.UrlResponse;

/**
 * CreateSepaRequest subclasses this and overrides only the method and method name, so any change
 * to fillParams here also changes the SEPA request body.
 */
public class CreditCardCreateRequest extends SessionRequest<UrlResponse> {
    private static final String JSON_REDIRECT = "redirect";

    private final String mRedirect;

    public CreditCardCreateRequest(String redirect) {
        mRedirect = redirect;
    }

    @Override
    public HttpType getMethod() {
        return HttpType.POST;
    }

    @Override
    protected void fillParams(@NonNull JsonObject jsonObject) {
        super.fillParams(jsonObject);
        jsonObject.addProperty(JSON_REDIRECT, mRedirect);
    }

    @Override
    protected String getMethodName() {
        return "creditcard.create";
    }
}
