/*
 * Sends POST "paypal.get" with only the parameters the SessionRequest parent supplies, and the
 * reply is typed as PayPalResponse.
 */
package net.cytenix.alphacomm.network.requests;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.PayPalResponse;

public class GetPayPalRequest extends SessionRequest<PayPalResponse> {
    @Override
    protected String getMethodName() {
        return "paypal.get";
    }

    @Override
    public HttpType getMethod() {
        return HttpType.POST;
    }
}
