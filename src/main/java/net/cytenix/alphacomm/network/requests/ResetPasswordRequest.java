/*
 * Sets a new password with a reset key rather than a session. It posts "auth.resetPassword" with
 * the email as "username", the code as "resetKey" and the new password as "newPassword", and the
 * reply is typed as StringWrappedResponse.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.responses.StringWrappedResponse;

public class ResetPasswordRequest extends BaseRequest<StringWrappedResponse> {
    private static final String JSON_USERNAME = "username";
    private static final String JSON_RESET_TOKEN = "resetKey";
    private static final String JSON_NEW_PASSWORD = "newPassword";

    /**
     * The constructor takes (email, code, password), all as Strings. Passing them in the wrong
     * order compiles without complaint but sends the values under the wrong keys.
     */
    private final String mEmail;
    private final String mCode;
    private final String mNewPassword;

    public ResetPasswordRequest(String email, String code, String password) {
        mEmail = email;
        mCode = code;
        mNewPassword = password;
    }

    @Override
    protected void fillParams(@NonNull JsonObject params) {
        params.addProperty(JSON_USERNAME, mEmail);
        params.addProperty(JSON_RESET_TOKEN, mCode);
        params.addProperty(JSON_NEW_PASSWORD, mNewPassword);
    }

    @Override
    public HttpType getMethod() {
        return HttpType.POST;
    }

    @Override
    protected String getMethodName() {
        return "auth.resetPassword";
    }
}
