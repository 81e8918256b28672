/*
 * Posts "sepadirectdebit.get" with only the SessionRequest parent's parameters, and the reply is
 * typed as SepasResponse.
 */
package net.cytenix.alphacomm.network.requests;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.SepasResponse;

public class GetSepaRequest extends SessionRequest<SepasResponse> {
    @Override
    public HttpType getMethod() {
        return HttpType.POST;
    }

    @Override
    protected String getMethodName() {
        return "sepadirectdebit.get";
    }
}
