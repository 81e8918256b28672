/*
 * Callback that receives the id of the chosen credit card.
 */
package net.cytenix.alphacomm.settings.payment;

public interface OnCreditCardSelectedListener {
    void onSelected(long creditCardId);
}
