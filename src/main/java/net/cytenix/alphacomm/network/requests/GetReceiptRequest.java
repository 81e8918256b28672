/*
 * Posts "order.resendReceipt" for a single order, adding that order's id as "orderId" after the
 * SessionRequest parameters. The reply is typed as StringWrappedResponse.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.StringWrappedResponse;

public class GetReceiptRequest extends SessionRequest<StringWrappedResponse> {

    private static final String JSON_ORDER_ID = "orderId";

    private final long mOrderId;

    public GetReceiptRequest(long orderId) {
        mOrderId = orderId;
    }

    @Override
    public HttpType getMethod() {
        return HttpType.POST;
    }

    @Override
    protected void fillParams(@NonNull JsonObject params) {
        // Unlike OrderStatusRequest, the id is always added, so zero or negative values are sent
        // as given.
        super.fillParams(params);
        params.addProperty(JSON_ORDER_ID, mOrderId);
    }

    @Override
    protected String getMethodName() {
        return "order.resendReceipt";
    }
}
