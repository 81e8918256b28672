package net.cytenix.alphacomm.network.requests;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;

/**
 * Reuses the parameters of CreditCardCreateRequest with the given redirect, but calls "paypal.create".
 */
public class PayPalCreateRequest extends CreditCardCreateRequest {
    public PayPalCreateRequest(String redirect) {
        super(redirect);
    }

    @Override
    public HttpType getMethod() {
        // Declared here, so the HTTP method does not follow CreditCardCreateRequest.
        return HttpType.POST;
    }

    @Override
    protected String getMethodName() {
        // The only other difference from the credit card request: the method called.
        return "paypal.create";
    }
}
