/*
 * Requests the auto top-up list from "autotopup.getlist". It does not override fillParams, so the
 * body is whatever SessionRequest builds.
 */
package net.cytenix.alphacomm.network.requests;

import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.MsisdnsResponse;

public class GetAutoTopUpListRequest extends SessionRequest<MsisdnsResponse> {
    @Override
    public HttpType getMethod() {
        return HttpType.POST;
    }

    @Override
    protected String getMethodName() {
        return "autotopup.getlist";
    }
}
