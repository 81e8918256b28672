/*
 * Sends POST "get.paymentlist" with no parameters beyond those of the SessionRequest parent, and
 * the reply is typed as PaymentListResponse.
 */
package net.cytenix.alphacomm.network.requests;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.PaymentListResponse;

public class GetPaymentListRequest extends SessionRequest<PaymentListResponse> {
    @Override
    protected String getMethodName() {
        return "get.paymentlist";
    }

    @Override
    public HttpType getMethod() {
        return HttpType.POST;
    }
}
