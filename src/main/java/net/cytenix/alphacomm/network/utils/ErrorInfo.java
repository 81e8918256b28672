/*
 * Carries an error's status code, fixed at construction, plus a server error code, an optional
 * message and optional JSON data. Those last three fields have only getters here, so they read as
 * 0 and null unless filled in. The static factories build client-side errors from ErrorCodes'
 * local status codes 11–13.
 */
package net.cytenix.alphacomm.network.utils;

import android.support.annotation.Nullable;

import com.google.gson.JsonElement;

public class ErrorInfo {

    private final int mStatusCode;

    private int mCode;

    @Nullable
    private String mMessage;

    @Nullable
    private JsonElement mData;

    public ErrorInfo(int statusCode) {
        super();
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public int getCode() {
        return mCode;
    }

    @Nullable
    public String getMessage() {
        return mMessage;
    }

    /**
     * With the code left at 0, ErrorCodes misses the server table and resolves status 11 through
     * its status table.
     */
    public static ErrorInfo noInternetConnection() {
        return new ErrorInfo(ErrorCodes.NO_INTERNET_CONNECTION);
    }

    public static ErrorInfo unableToAddPaymentAccount() {
        return new ErrorInfo(ErrorCodes.UNABLE_TO_ADD_PAYMENT_ACCOUNT);
    }

    public static ErrorInfo unableToConnectToServer() {
        return new ErrorInfo(ErrorCodes.UNABLE_TO_CONNECT_TO_SERVER);
    }

    @Nullable
    public JsonElement getData() {
        return mData;
    }
}
