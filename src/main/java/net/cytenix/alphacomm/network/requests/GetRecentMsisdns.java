/*
 * Posts "account.recentmsisdns" with just the parameters from the SessionRequest parent, and the
 * reply is typed as MsisdnsResponse.
 */
package net.cytenix.alphacomm.network.requests;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.MsisdnsResponse;

public class GetRecentMsisdns extends SessionRequest<MsisdnsResponse> {
    @Override
    public HttpType getMethod() {
        return HttpType.POST;
    }

    @Override
    protected String getMethodName() {
        return "account.recentmsisdns";
    }
}
