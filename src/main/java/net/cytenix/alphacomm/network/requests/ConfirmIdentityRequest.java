/*
 * Posts the user's password to "auth.confirmidentity", on top of the session request's parameters,
 * and expects a BooleanResponse.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.basic.BooleanResponse;

public class ConfirmIdentityRequest extends SessionRequest<BooleanResponse> {
    public static final String JSON_PASSWORD = "password";

    private final String mPassword;

    public ConfirmIdentityRequest(String password) {
        mPassword = password;
    }

    @Override
    public HttpType getMethod() {
        return HttpType.POST;
    }

    @Override
    protected void fillParams(@NonNull JsonObject jsonObject) {
        // Parent fields first, then the password under "password", passed through unchanged.
        super.fillParams(jsonObject);
        jsonObject.addProperty(JSON_PASSWORD, mPassword);
    }

    @Override
    protected String getMethodName() {
        return "auth.confirmidentity";
    }
}
