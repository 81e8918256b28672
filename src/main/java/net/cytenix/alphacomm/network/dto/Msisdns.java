/*
 * Wraps a string array and returns that same array, not a copy.
 */
package net.cytenix.alphacomm.network.dto;

public class Msisdns {
    private String[] mMsisdns;

    public String[] getMsisdns() {
        return mMsisdns;
    }
}
