/*
 * Registers an account in one POST "auth.register". It sends the device id, username and password
 * from the constructor, the phone locale read when params are filled, and two empty arrays for
 * details and settings. It extends BaseRequest, so no session parameters are added.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.responses.RegistrationResponse;
import net.cytenix.alphacomm.utils.Utils;

public class RegistrationRequest extends BaseRequest<RegistrationResponse> {

    public static final String JSON_AUTH_DEVICE_ID = "deviceId";
    public static final String JSON_AUTH_USERNAME = "username";
    public static final String JSON_AUTH_PASSWORD = "password";
    public static final String JSON_AUTH_LOCALE = "locale";
    public static final String JSON_AUTH_DETAILS = "details";
    public static final String JSON_AUTH_SETTINGS = "settings";

    private final String mUid;
    private final String mUserName;
    private final String mPassword;

    public RegistrationRequest(@NonNull String uid,
                               @NonNull String userName,
                               @NonNull String password) {
        mUid = uid;
        mUserName = userName;
        mPassword = password;
    }

    @Override
    protected void fillParams(@NonNull JsonObject params) {
        params.addProperty(JSON_AUTH_DEVICE_ID, mUid);
        params.addProperty(JSON_AUTH_USERNAME, mUserName);
        params.addProperty(JSON_AUTH_PASSWORD, mPassword);
        // Read from Utils when the params are filled, not at construction, so the value reflects
        // the locale at send time.
        params.addProperty(JSON_AUTH_LOCALE, Utils.getPhoneLocaleCapitals());
        // A fresh empty JsonArray is added for each fill, so "details" and "settings" are always
        // present, even though this class never puts anything in them.
        params.add(JSON_AUTH_DETAILS, new JsonArray());
        params.add(JSON_AUTH_SETTINGS, new JsonArray());
    }

    @Override
    public HttpType getMethod() {
        return HttpType.POST;
    }

    @Override
    protected String getMethodName() {
        return "auth.register";
    }
}
