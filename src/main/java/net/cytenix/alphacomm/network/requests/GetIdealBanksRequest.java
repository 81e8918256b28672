/*
 * Requests the bank list through POST "get.idealbanks". It extends BaseRequest directly rather
 * than SessionRequest, so it carries no session parameters.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.responses.BanksResponse;
import net.cytenix.alphacomm.utils.Utils;

public class GetIdealBanksRequest extends BaseRequest<BanksResponse> {

    public static final String JSON_PARAM_USER_AGENT = "userAgent";

    @Override
    protected void fillParams(@NonNull JsonObject params) {
        params.addProperty(JSON_PARAM_USER_AGENT, Utils.getUserAgent());
    }

    @Override
    public HttpType getMethod() {
        return HttpType.POST;
    }

    @Override
    protected String getMethodName() {
        return "get.idealbanks";
    }
}
