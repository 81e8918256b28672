// Stand-in for com.crashlytics.android.Crashlytics (Crashlytics SDK, not served in a usable
// form): not the real SDK. It hands exceptions to the CrashlyticsCore stand-in, which logs them.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

public class Crashlytics {

    private Crashlytics() {
    }

    public static void logException(Throwable throwable) {
        CrashlyticsCore.getInstance().logException(throwable);
    }
}
