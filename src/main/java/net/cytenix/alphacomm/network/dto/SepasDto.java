/*
 * Wraps the list of SEPA mandates; the getter returns the stored array itself, or null when none
 * was set.
 */
package net.cytenix.alphacomm.network.dto;

@SuppressWarnings("unused")
public class SepasDto {

    private SepaDto[] mSepaDirectDebits;

    public SepaDto[] getSepaDirectDebits() {
        return mSepaDirectDebits;
    }
}
