/*
 * Callbacks for one request's outcome; the executor calls onExecutionFinished before onSuccess or
 * onFailure.
 */
package net.cytenix.alphacomm.network.executor;

import android.support.annotation.NonNull;

import net.cytenix.alphacomm.network.utils.ErrorInfo;

public interface ResultListener<Resp> {

    void onSuccess(@NonNull Resp result);

    void onFailure(@NonNull ErrorInfo info);

    void onExecutionFinished();

}
