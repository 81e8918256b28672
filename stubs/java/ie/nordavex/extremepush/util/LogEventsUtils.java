// Stand-in for the XtremePush SDK's LogEventsUtils (the SDK is not served): not the real SDK.
// It writes to the Android log.
package ie.nordavex.extremepush.util;

import android.util.Log;

public class LogEventsUtils {

    private LogEventsUtils() {
    }

    public static void sendLogTextMessage(String tag, String message) {
        Log.d(tag, message == null ? "null" : message);
    }

    public static void sendLogErrorMessage(String tag, Throwable e) {
        Log.e(tag, e == null ? "null" : String.valueOf(e.getMessage()), e);
    }
}
