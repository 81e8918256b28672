/*
 * Logs in with a token through POST "auth.token". It sends the SessionRequest parameters plus
 * "deviceId" and "token", and isRestoreSession returns true.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.LoginResponse;

public class LoginWithToken extends SessionRequest<LoginResponse> {

    private static final String JSON_TOKEN = "token";

    private final String mDeviceId;
    private final String mToken;

    public LoginWithToken(String deviceId, String token) {
        mDeviceId = deviceId;
        mToken = token;
    }

    @Override
    public HttpType getMethod() {
        return HttpType.POST;
    }

    @Override
    protected void fillParams(@NonNull JsonObject params) {
        // The parent fills first, so "deviceId" and "token" added here replace any same-named keys
        // it may have put in.
        super.fillParams(params);
        params.addProperty("deviceId", mDeviceId);
        params.addProperty(JSON_TOKEN, mToken);
    }

    @Override
    protected String getMethodName() {
        return "auth.token";
    }

    /**
     * Returns true only in this class among those shown, which sets token login apart from
     * LoginRequest, whose flag is isLogin instead.
     */
    @Override
    public boolean isRestoreSession() {
        return true;
    }
}
