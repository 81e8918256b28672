/*
 * Logs in with a device id and a username, with or without a password. The two-argument
 * constructor leaves the password key out entirely, and isLogin returns true to mark this request.
 * Because it extends BaseRequest, no session parameters are added.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.responses.LoginResponse;

public class LoginRequest extends BaseRequest<LoginResponse> {

    public static final String JSON_PARAM_USERNAME = "username";
    public static final String JSON_PARAM_PASSWORD = "password";

    private final String mDeviceId;
    private final String mEmail;
    private final String mPassword;

    /**
     * Set by whichever constructor is used and never changed afterwards. This flag, not a null
     * check on mPassword, decides whether "password" is sent.
     */
    private boolean mWithPassword;

    public LoginRequest(String deviceId, String email, String password) {
        mDeviceId = deviceId;
        mEmail = email;
        mPassword = password;
        mWithPassword = true;
    }

    /**
     * Password-less form, for which fillParams writes only "deviceId" and "username".
     */
    public LoginRequest(String deviceId, String email) {
        mDeviceId = deviceId;
        mEmail = email;
        mPassword = null;
        mWithPassword = false;
    }

    @Override
    protected void fillParams(@NonNull JsonObject params) {
        params.addProperty("deviceId", mDeviceId);
        params.addProperty(JSON_PARAM_USERNAME, mEmail);
        // Only the flag is checked, so with the three-argument constructor a null password still
        // adds the "password" key; Gson stores it as a JSON null.
        if (mWithPassword) {
            params.addProperty(JSON_PARAM_PASSWORD, mPassword);
        }
    }

    @Override
    public HttpType getMethod() {
        return HttpType.POST;
    }

    @Override
    protected String getMethodName() {
        return "auth.login";
    }

    @Override
    public boolean isLogin() {
        return true;
    }
}
