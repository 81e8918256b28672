/*
 * Starts a password reset by posting the user's email to "auth.forgotPassword"; no session is
 * involved.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.responses.StringWrappedResponse;

public class ForgotPasswordRequest extends BaseRequest<StringWrappedResponse> {
    public static final String JSON_USERNAME = "username";

    private final String mEmail;

    public ForgotPasswordRequest(String email) {
        mEmail = email;
    }

    @Override
    protected void fillParams(@NonNull JsonObject jsonObject) {
        // The email is sent under the key "username", not "email".
        jsonObject.addProperty(JSON_USERNAME, mEmail);
    }

    @Override
    public HttpType getMethod() {
        return HttpType.POST;
    }

    @Override
    protected String getMethodName() {
        return "auth.forgotPassword";
    }
}
