// Stand-in for the XtremePush SDK's UrlUtils (the SDK is not served): not the real SDK. Only
// postNotification, which this app's code calls.
package ie.nordavex.extremepush.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import ie.nordavex.extremepush.api.model.Message;

public class UrlUtils {

    private static final String TAG = UrlUtils.class.getSimpleName();

    private UrlUtils() {
    }

    /**
     * Posts the built notification under the message id (which must parse as an int). With an
     * intent, tapping the notification starts it. carouselNav marks a re-post while the user
     * steps through a carousel, which must not alert again. Without a context nothing can be
     * posted: that is logged and false returned.
     */
    public static boolean postNotification(NotificationCompat.Builder builder, Message message,
                                           Context context, Intent intent, boolean carouselNav) {
        if (context == null) {
            LogEventsUtils.sendLogTextMessage(TAG, "No context, notification " + message.id + " not posted");
            return false;
        }
        int notificationId;
        try {
            notificationId = Integer.parseInt(message.id);
        } catch (NumberFormatException e) {
            LogEventsUtils.sendLogErrorMessage(TAG, e);
            return false;
        }
        if (intent != null) {
            PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(contentIntent);
        }
        if (carouselNav) {
            builder.setOnlyAlertOnce(true);
        }
        NotificationManagerCompat.from(context).notify(notificationId, builder.build());
        return true;
    }
}
