package net.cytenix.alphacomm.network.requests;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;

/**
 * Reuses the parameters of CreditCardCreateRequest with the given id, but calls "paypal.create".
 */
public class PayPalCreateRequestRequest extends CreditCardCreateRequest {
    public PayPalCreateRequestRequest(String creditCardId) {
        super(creditCardId);
    }

    @Override
    public HttpType getMethod() {
        return HttpType.POST;
    }

    @Override
    protected String getMethodName() {
        return "paypal.create";
    }
}
