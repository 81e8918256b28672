/*
 * Works like the banner request: the URL is baseUrl plus a fixed per-app JSON path and the version
 * argument is ignored. Unlike the banner request it uses POST, and isCached returns true.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.BuildConfig;
import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.responses.GetProductsResponse;

public class GetProductsRequest extends BaseRequest<GetProductsResponse> {
    /**
     * Built once at class load from BuildConfig.APP_ID. Because getUrl returns this path, the
     * method name "get.providers" does not appear in the URL.
     */
    private static final String PRODUCT_URL = "product-list/" + BuildConfig.APP_ID + ".json";

    @Override
    public boolean isCached() {
        return true;
    }

    @Override
    protected String getMethodName() {
        return "get.providers";
    }

    @Override
    public HttpType getMethod() {
        return HttpType.POST;
    }

    @Override
    public String getUrl(String baseUrl, String version) {
        return baseUrl + PRODUCT_URL;
    }

    /**
     * Empty and without a super call, so the POST carries no parameters from this class.
     */
    @Override
    protected void fillParams(@NonNull JsonObject params) {
    }
}
