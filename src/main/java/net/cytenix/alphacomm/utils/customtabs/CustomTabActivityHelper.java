package net.cytenix.alphacomm.utils.customtabs;

import android.app.Activity;
import android.net.Uri;

/**
 * Custom tab support. Only the fallback contract is kept: the custom tabs library is not part of
 * this build, so links are opened by the fallback.
 */
public class CustomTabActivityHelper {

    /**
     * No instances; only the nested interface is used.
     */
    private CustomTabActivityHelper() {
    }

    /**
     * Opens the Uri some other way when no custom tab can be used.
     */
    public interface CustomTabFallback {

        void openUri(Activity activity, Uri uri);
    }
}
