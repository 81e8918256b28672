/*
 * Callback that receives the id of the chosen SEPA entry.
 */
package net.cytenix.alphacomm.settings.payment;

public interface OnSepaSelectedListener {
    void onSelected(long sepaId);
}
