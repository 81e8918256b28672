// Stand-in for io.fabric.sdk.android.Fabric (Fabric SDK, not served in a usable form): not the
// real SDK. It only keeps the kits in memory and writes to the Android log.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Holds the kits given to the Builder; with() makes an instance the process-wide one.
 */
public class Fabric {

    private static final String TAG = "Fabric";

    private static volatile Fabric sSingleton;

    private final List<Kit> mKits;
    private final boolean mDebuggable;

    private Fabric(List<Kit> kits, boolean debuggable) {
        mKits = Collections.unmodifiableList(new ArrayList<>(kits));
        mDebuggable = debuggable;
    }

    /**
     * The first call wins; later calls return the instance already set up, as the real SDK does.
     */
    public static synchronized Fabric with(Fabric fabric) {
        if (sSingleton == null) {
            sSingleton = fabric;
            Log.i(TAG, "Initialized with " + fabric.mKits.size() + " kit(s), debuggable=" + fabric.mDebuggable);
        }
        return sSingleton;
    }

    /**
     * Returns the set-up kit of the given type, or null before with() or when no such kit was
     * given.
     */
    public static <T extends Kit> T getKit(Class<T> type) {
        // Before with() this gives null, where the real Fabric throws IllegalStateException.
        Fabric fabric = sSingleton;
        if (fabric != null) {
            for (Kit kit : fabric.mKits) {
                if (type.isInstance(kit)) {
                    return type.cast(kit);
                }
            }
        }
        return null;
    }

    public static class Builder {

        private final List<Kit> mKits = new ArrayList<>();
        private boolean mDebuggable;

        public Builder(Context context) {
        }

        public Builder kits(Kit... kits) {
            mKits.addAll(Arrays.asList(kits));
            return this;
        }

        public Builder debuggable(boolean debuggable) {
            mDebuggable = debuggable;
            return this;
        }

        public Fabric build() {
            return new Fabric(mKits, mDebuggable);
        }
    }
}
