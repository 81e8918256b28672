/*
 * Sends the old and new password as "oldpassword" and "newpassword" in a POST to
 * "auth.changePassword", after the parent session request's own fields.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.StringWrappedResponse;

public class ChangePasswordRequest extends SessionRequest<StringWrappedResponse> {
    public static final String JSON_OLD_PASSWORD = "oldpassword";
    public static final String JSON_NEW_PASSWORD = "newpassword";

    private final String mOldPassword;
    private final String mNewPassword;

    public ChangePasswordRequest(String oldPassword, String newPassword) {
        mOldPassword = oldPassword;
        mNewPassword = newPassword;
    }

    @Override
    public HttpType getMethod() {
        return HttpType.POST;
    }

    @Override
    protected void fillParams(@NonNull JsonObject jsonObject) {
        // The parent's parameters go in first. Both passwords are then added as given, with no
        // check here for empty or equal values.
        super.fillParams(jsonObject);
        jsonObject.addProperty(JSON_OLD_PASSWORD, mOldPassword);
        jsonObject.addProperty(JSON_NEW_PASSWORD, mNewPassword);
    }

    @Override
    protected String getMethodName() {
        return "auth.changePassword";
    }
}
