/*
 * A generic callback that receives a non-null result value of type E.
 */
package net.cytenix.alphacomm.utils;

import android.support.annotation.NonNull;

public interface OnSuccessListener<E> {

  void onResult(@NonNull E value);
}
