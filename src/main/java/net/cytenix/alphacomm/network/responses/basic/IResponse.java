/*
 * Contract for responses that expose a nullable payload of type E and a nullable ErrorInfo.
 */
package net.cytenix.alphacomm.network.responses.basic;

import android.support.annotation.Nullable;

import net.cytenix.alphacomm.network.utils.ErrorInfo;

public interface IResponse<E> {

    @Nullable
    E getPayload();

    @Nullable
    ErrorInfo getError();

}
