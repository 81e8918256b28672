/*
 * Reuses the credit card creation request, including its redirect parameter, but targets
 * "sepadirectdebit.create".
 */
package net.cytenix.alphacomm.network.requests;

public class CreateSepaRequest extends CreditCardCreateRequest {
    public CreateSepaRequest(String redirect) {
        super(redirect);
    }

    @Override
    public HttpType getMethod() {
        return HttpType.POST;
    }

    @Override
    protected String getMethodName() {
        return "sepadirectdebit.create";
    }
}
