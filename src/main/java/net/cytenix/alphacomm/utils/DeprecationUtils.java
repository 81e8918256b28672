package net.cytenix.alphacomm.utils;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Calls for framework methods that were renamed, picking the variant the running API level has.
 */
public class DeprecationUtils {

    /**
     * Only static helpers; no instances.
     */
    private DeprecationUtils() {
    }

    /**
     * removeGlobalOnLayoutListener was renamed to removeOnGlobalLayoutListener in API 16.
     */
    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void removeOnGlobalLayoutListener16(View view,
                                                      ViewTreeObserver.OnGlobalLayoutListener listener) {
        // The new name is absent before API 16 and would fail there; the old one is only
        // deprecated on later releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        } else {
            view.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        }
    }
}
