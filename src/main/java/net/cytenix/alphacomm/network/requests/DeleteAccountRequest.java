/*
 * Posts the account password to "auth.delete" together with the session request's parameters and
 * expects a BooleanResponse.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.basic.BooleanResponse;

public class DeleteAccountRequest extends SessionRequest<BooleanResponse> {
    public static final String JSON_PASSWORD = "password";

    private final String mPassword;

    /**
     * Sent later, unchanged, under "password"; only the annotation marks it non-null, and nothing
     * checks it here.
     */
    public DeleteAccountRequest(@NonNull String password) {
        mPassword = password;
    }

    @Override
    public HttpType getMethod() {
        return HttpType.POST;
    }

    @Override
    protected void fillParams(@NonNull JsonObject jsonObject) {
        super.fillParams(jsonObject);
        jsonObject.addProperty(JSON_PASSWORD, mPassword);
    }

    @Override
    protected String getMethodName() {
        return "auth.delete";
    }
}
