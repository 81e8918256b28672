/*
 * Adds a failure callback with ErrorInfo to the success callback it extends.
 */
package net.cytenix.alphacomm.utils;

import android.support.annotation.NonNull;

import net.cytenix.alphacomm.network.utils.ErrorInfo;

public interface OnResultListener<E> extends OnSuccessListener<E> {

  void onFailure(@NonNull ErrorInfo errorInfo);
}
