/*
 * Response whose payload is the provider array field, with getError always returning null.
 */
package net.cytenix.alphacomm.network.responses;

import android.support.annotation.Nullable;

import net.cytenix.alphacomm.network.dto.ProviderDto;
import net.cytenix.alphacomm.network.responses.basic.IdResponse;
import net.cytenix.alphacomm.network.utils.ErrorInfo;

public class GetProductsResponse extends IdResponse<ProviderDto[]> {

    private ProviderDto[] mProviders;

    @Override
    public ProviderDto[] getPayload() {
        // Returned as is, so null entries and a null array both pass through.
        return mProviders;
    }

    @Nullable
    @Override
    public ErrorInfo getError() {
        return null;
    }

}
