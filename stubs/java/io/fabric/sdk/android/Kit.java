// Stand-in for io.fabric.sdk.android.Kit (Fabric SDK, not served in a usable form): not the real
// SDK. Only what this app's code calls is provided.
package io.fabric.sdk.android;

import android.content.Context;

/**
 * A unit that Fabric sets up; the stand-in only hands each kit the context and the debuggable
 * flag when Fabric.with runs.
 */
public abstract class Kit {

    private Context mContext;
    private boolean mDebuggable;

    void initialize(Context context, boolean debuggable) {
        mContext = context;
        mDebuggable = debuggable;
        onInitialized();
    }

    /**
     * Called once the kit has its context; empty by default.
     */
    protected void onInitialized() {
    }

    public Context getContext() {
        return mContext;
    }

    public boolean isDebuggable() {
        return mDebuggable;
    }

    public abstract String getIdentifier();
}
