/*
 * Creates and looks up Android O notification channels for push messages and picks the channel for
 * a notification builder. Two kinds of channel pair are built, each one a default-importance
 * channel plus a high-importance one. The first is a fixed pair named after a stored channel name
 * or the app label. The second is one pair per custom sound, recorded in shared preferences as a
 * JSON object mapping sound filename to sound name. addChannelToNotification uses a caller's
 * channel id when that channel exists on the device, and otherwise falls back to the priority or
 * default id.
 */
package ie.nordavex.extremepush.util;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.O)
public class NotificationUtils {

    public static final String DEFAULT_CHANNEL_ID = "xp_default_channel";
    /**
     * The notification channel used for high priority notifications.
     */
    private static final String PRIORITY_CHANNEL_ID = "xp_priority_channel";

    private static final String TAG = NotificationUtils.class.getSimpleName();

    /**
     * Names the default channel from preferences, falling back to the app label, and prefixes the
     * priority channel name. A label "Shop" gives "Shop" and "priority_Shop". Both channels share
     * the same red light and vibration settings.
     */
    public static void createNotificationChannel(Context context) {
        if (context != null) {
            // Default channel uses default importance (3),
            // priority channel uses high importance (4).

            int defLightColor = Color.RED;
            // The vibration pattern alternates off and on durations in milliseconds: no delay, 250
            // on, 250 off, 250 on.
            long[] defaultCadence = new long[]{0L, 250L, 250L, 250L};
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            String xpChannelName = SharedPrefUtils.getNotificationChannelName(context);
            // getNotificationChannelName must not return null, since equals is called on its
            // result.
            if (xpChannelName.equals("")) {
                xpChannelName = attemptToGetAppName(context);
            }

            String xpPriorityChannelName = "priority_" + xpChannelName;
            NotificationChannel defaultChannelObj = new NotificationChannel(DEFAULT_CHANNEL_ID, xpChannelName, NotificationManager.IMPORTANCE_DEFAULT);
            NotificationChannel priorityChannelObj = new NotificationChannel(PRIORITY_CHANNEL_ID, xpPriorityChannelName, NotificationManager.IMPORTANCE_HIGH);
            defaultChannelObj.setDescription("The default notification channel used by this app");
            priorityChannelObj.setDescription("The priority notification channel used by this app");
            defaultChannelObj.enableLights(true);
            priorityChannelObj.enableLights(true);
            defaultChannelObj.setLightColor(defLightColor);
            priorityChannelObj.setLightColor(defLightColor);
            defaultChannelObj.enableVibration(true);
            priorityChannelObj.enableVibration(true);
            defaultChannelObj.setVibrationPattern(defaultCadence);
            priorityChannelObj.setVibrationPattern(defaultCadence);

            manager.createNotificationChannel(defaultChannelObj);
            manager.createNotificationChannel(priorityChannelObj);
        }
    }

    /**
     * Registers a channel the caller has fully configured, without changing any of its settings.
     */
    public static void createOwnNotificationChannel(Context context, NotificationChannel notificationChannel) {
        if (context != null) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Creates a default and a high-importance channel that both play a raw sound resource.
     * soundFilename "chime" with soundName "Ding" gives channels "chime"/"Ding" and
     * "chimepriority"/"Dingpriority", and stores {"chime":"Ding"}. Returns early without creating
     * anything when the filename is already recorded or the stored JSON cannot be parsed.
     */
    public static void createNotificationChannel(Context context, String soundName, String soundFilename) {
        if (context != null) {
            JSONObject soundChannelsJson = null;
            try {
                if (SharedPrefUtils.getNotificationSoundChannels(context) != null) {
                    soundChannelsJson = new JSONObject(SharedPrefUtils.getNotificationSoundChannels(context));
                }
                if (soundChannelsJson != null) {
                    if (soundChannelsJson.has(soundFilename)) {
                        LogEventsUtils.sendLogTextMessage(TAG, "Notification Channel already exists");
                        return;
                    }
                } else {
                    soundChannelsJson = new JSONObject();
                }
                // The entry is added only to the in-memory object here and is saved only after
                // both channels are created.
                soundChannelsJson.put(soundFilename, soundName);
            } catch (JSONException ex) {
                LogEventsUtils.sendLogTextMessage(TAG, "Notification Channel not created due to JSON Exception");
                return;
            }

            int defLightColor = Color.RED;
            long[] defaultCadence = new long[]{0L, 250L, 250L, 250L};
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel defaultChannelObj = new NotificationChannel(soundFilename, soundName, NotificationManager.IMPORTANCE_DEFAULT);
            NotificationChannel priorityChannelObj = new NotificationChannel(soundFilename + "priority", soundName + "priority", NotificationManager.IMPORTANCE_HIGH);

            defaultChannelObj.setDescription("Notification channel with sound " + soundFilename);
            defaultChannelObj.enableLights(true);

            priorityChannelObj.setDescription("Notification channel with sound " + soundFilename);
            priorityChannelObj.enableLights(true);

            AudioAttributes att = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build();

            // Builds an android.resource URI of the form package/raw/name, so soundFilename must
            // be the name of a raw resource of this app.
            Uri soundFileUri = Uri.parse("android.resource://"+context.getPackageName() +"/raw/" + soundFilename);
            // The sound is set before createNotificationChannel, because Android ignores sound
            // changes on a channel that already exists.
            defaultChannelObj.setSound(soundFileUri, att);
            priorityChannelObj.setSound(soundFileUri, att);

            defaultChannelObj.setLightColor(defLightColor);
            defaultChannelObj.enableVibration(true);
            defaultChannelObj.setVibrationPattern(defaultCadence);

            manager.createNotificationChannel(defaultChannelObj);

            priorityChannelObj.setLightColor(defLightColor);
            priorityChannelObj.enableVibration(true);
            priorityChannelObj.setVibrationPattern(defaultCadence);

            manager.createNotificationChannel(priorityChannelObj);

            // Saving the map makes later calls with the same filename return early instead of
            // recreating the channels.
            SharedPrefUtils.setNotificationSoundChannels(soundChannelsJson.toString(), context);
        }
    }

    /**
     * A labelRes of 0 means the label is a literal string held in nonLocalizedLabel. Any
     * exception, such as a null label, gives "default_channel".
     */
    public static String attemptToGetAppName(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            int stringId = applicationInfo.labelRes;
            return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
        }
        catch (Exception ignored) {}
        return "default_channel";
    }

    /**
     * True only when the context is non-null and the device already has a channel with this id.
     */
    public static boolean getXPNotificationChannel(Context context, String xpChannelId) {
        if (context != null) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = manager.getNotificationChannel(xpChannelId);
            if (channel != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * An existing channelId wins. Otherwise a priority of 1 or more selects the priority channel,
     * and anything lower selects the default one. For example, an unregistered "chime" with
     * priority 2 gives xp_priority_channel.
     */
    public static NotificationCompat.Builder addChannelToNotification(Context context, NotificationCompat.Builder builder, String channelId, int priority ) {
        if (getXPNotificationChannel(context, channelId)) {
            builder.setChannelId(channelId);
        } else if (priority >= 1) {
            builder.setChannelId(NotificationUtils.PRIORITY_CHANNEL_ID);
        } else {
            builder.setChannelId(NotificationUtils.DEFAULT_CHANNEL_ID);
        }

        return builder;
    }
}
