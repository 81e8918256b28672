/*
 * Sends a POST "creditcard.get" call that adds no parameters of its own. Its body is whatever the
 * inherited SessionRequest.fillParams supplies, and the reply is typed as CreditCardResponse.
 */
package net.cytenix.alphacomm.network.requests;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.CreditCardResponse;

public class GetCreditCardRequest extends SessionRequest<CreditCardResponse> {
    @Override
    protected String getMethodName() {
        return "creditcard.get";
    }

    @Override
    public HttpType getMethod() {
        return HttpType.POST;
    }
}
