/*
 * Wraps a string array of fields, returned as stored without copying.
 */
package net.cytenix.alphacomm.network.dto;

public class PaymentMethodFields {

    private String[] mFields;

    public String[] getFields() {
        return mFields;
    }
}
