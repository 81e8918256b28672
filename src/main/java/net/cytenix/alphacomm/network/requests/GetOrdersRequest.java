/*
 * Fetches one page of orders through POST "get.orders". The page index and page size fixed at
 * construction are added after the session parameters from SessionRequest.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.GetOrdersResponse;

public class GetOrdersRequest extends SessionRequest<GetOrdersResponse> {

    public static final String JSON_LIMIT = "limit";
    public static final String JSON_PAGE = "page";

    /**
     * Public and final, so callers can read back which page and limit this request sends. Neither
     * value is range-checked, so zero or negative numbers go to the server as given.
     */
    public final int mPageIndex;
    public final int mPageLimit;

    public GetOrdersRequest(int pageIndex, int limit) {
        mPageIndex = pageIndex;
        mPageLimit = limit;
    }

    @Override
    public HttpType getMethod() {
        return HttpType.POST;
    }

    @Override
    protected void fillParams(@NonNull JsonObject params) {
        // Parent parameters go in first, then "limit" and "page" as JSON numbers. For example, new
        // GetOrdersRequest(2, 20) sends limit 20 and page 2; note that the constructor takes the
        // page before the limit.
        super.fillParams(params);
        params.addProperty(JSON_LIMIT, mPageLimit);
        params.addProperty(JSON_PAGE, mPageIndex);
    }

    @Override
    protected String getMethodName() {
        return "get.orders";
    }

}
