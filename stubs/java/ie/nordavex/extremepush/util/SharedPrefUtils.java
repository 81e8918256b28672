// Stand-in for the XtremePush SDK's SharedPrefUtils (the SDK is not served): not the real SDK.
// Only the notification channel settings this app's code reads and writes, kept in a
// SharedPreferences file of their own.
package ie.nordavex.extremepush.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class SharedPrefUtils {

    private static final String PREFS_NAME = "xtremepush_prefs";
    private static final String KEY_NOTIFICATION_CHANNEL_NAME = "notification_channel_name";
    private static final String KEY_NOTIFICATION_SOUND_CHANNELS = "notification_sound_channels";

    private SharedPrefUtils() {
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The configured name of the default notification channel, "" when none was set.
     */
    @NonNull
    public static String getNotificationChannelName(Context context) {
        String name = getPrefs(context).getString(KEY_NOTIFICATION_CHANNEL_NAME, "");
        return name == null ? "" : name;
    }

    /**
     * JSON object of sound file name to channel name for the channels already created, or null.
     */
    @Nullable
    public static String getNotificationSoundChannels(Context context) {
        return getPrefs(context).getString(KEY_NOTIFICATION_SOUND_CHANNELS, null);
    }

    public static void setNotificationSoundChannels(String json, Context context) {
        getPrefs(context).edit().putString(KEY_NOTIFICATION_SOUND_CHANNELS, json).apply();
    }
}
