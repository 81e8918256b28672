// Stand-in for io.fabric.sdk.android.Kit (Fabric SDK, not served in a usable form): not the real
// SDK. Only what this app's code calls is provided.
package io.fabric.sdk.android;

/**
 * A unit that Fabric sets up.
 */
public abstract class Kit {
}
