/*
 * Contract for objects that expose a long identifier through getId.
 */
package net.cytenix.alphacomm.network.responses.basic;

public interface Identifiable {

    long getId();
}
