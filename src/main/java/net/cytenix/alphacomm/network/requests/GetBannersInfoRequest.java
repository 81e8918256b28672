/*
 * Builds the GET request for the banner list. Its URL is baseUrl plus a fixed per-app path, the
 * version argument is ignored, and isCached returns true.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.BuildConfig;
import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.responses.GetBannersInfoResponse;

public class GetBannersInfoRequest extends BaseRequest<GetBannersInfoResponse> {
    /**
     * Computed once when the class loads, from the build-time APP_ID, so every instance requests
     * the same ".json" path under the base URL.
     */
    private static final String BANNERS_URL = "banners/" + BuildConfig.APP_ID + ".json";

    @Override
    public boolean isCached() {
        return true;
    }

    @Override
    protected String getMethodName() {
        return "get.banners";
    }

    @Override
    public HttpType getMethod() {
        return HttpType.GET;
    }

    @Override
    public String getUrl(String baseUrl, String version) {
        return baseUrl + BANNERS_URL;
    }

    /**
     * Left empty and does not call super, so this request contributes no parameters at all.
     */
    @Override
    protected void fillParams(@NonNull JsonObject params) {
    }
}
