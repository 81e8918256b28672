/*
 * Posts "order.status" with the SessionRequest parameters and, only when the id is positive, the
 * order id.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.GetOrderResponse;

public class OrderStatusRequest extends SessionRequest<GetOrderResponse> {

    public static final String ORDER_ID = "orderId";

    private final long mOrderId;

    public OrderStatusRequest(long orderId) {
        mOrderId = orderId;
    }

    @Override
    public HttpType getMethod() {
        return HttpType.POST;
    }

    @Override
    protected void fillParams(@NonNull JsonObject params) {
        super.fillParams(params);
        // Zero or negative ids are left out, so the call goes out without "orderId". For example,
        // new OrderStatusRequest(0) sends only the parent's parameters, while new
        // OrderStatusRequest(42) also adds "orderId": 42.
        if (mOrderId > 0) {
            params.addProperty(ORDER_ID, mOrderId);
        }
    }

    @Override
    protected String getMethodName() {
        return "order.status";
    }
}
