/*
 * Callback that receives the id of the chosen PayPal agreement.
 */
package net.cytenix.alphacomm.settings.payment;

public interface OnPayPalSelectedListener {
    void onSelected(long paypalId);
}
