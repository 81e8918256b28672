/*
 * Builds a push message, posts it through the push library's helpers, and checks the notification
 * that the image job posts once its image fetch ends. show fills a Message with an id, the fixed
 * text, and icon and picture URLs under a given base. It then posts a first notification, runs the
 * image job and waits for the one notification with a style template set. When the images are
 * served, the result has a large icon and the big picture style. When they are missing, it still
 * carries the text as big text and has no large icon.
 */
package net.cytenix.alphacomm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ie.nordavex.extremepush.api.model.Message;
import ie.nordavex.extremepush.util.ImageHandlerJob;
import ie.nordavex.extremepush.util.NotificationUtils;
import ie.nordavex.extremepush.util.UrlUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The README's push example: a message's notification with its text and images. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    /**
     * The same text is expected as content text and, when images fail, as big text too.
     */
    private static final String TEXT = "Ihr Guthaben wurde aufgeladen";

    @Test
    public void postsTheMessageWithItsTextAndLargeIcon() {
        // The img/ path under the test server's base URL is expected to serve both images, so the
        // job picks the big picture style.
        Notification notification = show("17", TestApp.baseUrl() + "img/");
        assertEquals(TEXT, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(notification.getLargeIcon());
        assertEquals(Notification.BigPictureStyle.class.getName(),
                notification.extras.getString(Notification.EXTRA_TEMPLATE));
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // The channel the notification names must exist; show creates it before posting.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
    }

    @Test
    public void aMessageWhoseImagesFailStillPostsItsText() {
        // Neither image loads under missing/, yet the job still posts, with big text in place of a
        // picture.
        Notification notification = show("18", TestApp.baseUrl() + "missing/");
        assertEquals(TEXT, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(TEXT, notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertNull(notification.getLargeIcon());
    }

    /** Does what the README's example does, with images under the given URL, and waits for the job's post. */
    private static Notification show(String id, String images) {
        Context context = RuntimeEnvironment.getApplication();

        Message message = new Message();
        message.id = id;
        message.text = TEXT;
        message.icon = images + "icon.png";
        message.picture = images + "picture.png";

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationUtils.DEFAULT_CHANNEL_ID)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message.text);
        Intent intent = new Intent(context, MainActivity.class);

        NotificationUtils.createNotificationChannel(context);
        UrlUtils.postNotification(builder, message, context, intent, false);
        // The job is run directly, with the same builder, message and intent as the first post.
        ImageHandlerJob.handleNotificationImage(new ImageHandlerJob(builder, message, intent, false), context);

        // The job posts again once the images are fetched, with a style (big text or big picture).
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The count check expects the job's post to replace the first one. The template check
        // tells the styled post apart from the first, whose builder had no style.
        TestApp.waitFor("the job's notification " + id, () -> shadowOf(manager).getAllNotifications().size() == 1
                && shadowOf(manager).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEMPLATE) != null);
        return shadowOf(manager).getAllNotifications().get(0);
    }
}
