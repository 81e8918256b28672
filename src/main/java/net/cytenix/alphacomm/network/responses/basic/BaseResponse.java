/*
 * Holds a response's result of type E and an optional ErrorInfo, on top of the id from IdResponse;
 * both getters return null while unset.
 */
package net.cytenix.alphacomm.network.responses.basic;

import android.support.annotation.Nullable;

import net.cytenix.alphacomm.network.utils.ErrorInfo;

public abstract class BaseResponse<E> extends IdResponse<E> {

    private ErrorInfo mError;

    private E mResult;

    @Nullable
    public E getPayload() {
        return mResult;
    }

    @Nullable
    public ErrorInfo getError() {
        return mError;
    }

}
