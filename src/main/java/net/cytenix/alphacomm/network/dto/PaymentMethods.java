/*
 * Wraps a PaymentMethodDto array, returned as stored and null until filled.
 */
package net.cytenix.alphacomm.network.dto;

public class PaymentMethods {

    PaymentMethodDto[] mMethods;

    public PaymentMethodDto[] getMethods() {
        return mMethods;
    }
}
