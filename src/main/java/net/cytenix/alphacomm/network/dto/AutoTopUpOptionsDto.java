/*
 * Serializable wrapper around one payment alias fixed at construction; toString prints it as
 * "{paymentAlias: N}".
 */
package net.cytenix.alphacomm.network.dto;

import java.io.Serializable;

public class AutoTopUpOptionsDto implements Serializable {
    private long mPaymentAlias;

    public AutoTopUpOptionsDto(long paymentAlias) {
        mPaymentAlias = paymentAlias;
    }

    public long getPaymentAlias() {
        return mPaymentAlias;
    }

    @Override
    public String toString() {
        return "{paymentAlias: " + mPaymentAlias + '}';
    }
}
