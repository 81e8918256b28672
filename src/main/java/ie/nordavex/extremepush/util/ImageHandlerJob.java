/*
 * Downloads up to three images for a push message on a background task, then finishes the
 * notification builder with them and posts it. An ImageHandlerJob carries the builder, message,
 * intent and carousel flag to handleNotificationImage, which starts a NotificationImageHandler.
 * Its doInBackground fetches the icon, big picture and wearable background into fields.
 * onPostExecute then runs on the main thread, applies the bitmaps to the builder and hands it to
 * UrlUtils.postNotification. On Android M and later, that posting step happens only while a
 * notification with the message id is already active, as checked by checkNotificationExists.
 */
package ie.nordavex.extremepush.util;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import ie.nordavex.extremepush.api.model.Message;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageHandlerJob {

    public static final String TAG = ImageHandlerJob.class.getSimpleName();

    public NotificationCompat.Builder mBuilder;
    public Message mMessage;
    public Intent mIntent;
    public boolean mCarouselNav;

    public ImageHandlerJob(NotificationCompat.Builder builder, Message message, Intent intent, boolean carouselNav) {
        mBuilder = builder;
        mMessage = message;
        mIntent = intent;
        mCarouselNav = carouselNav;

    }

    /**
     * Builds a new task for every call, because an AsyncTask instance can be executed only once.
     */
    public static void handleNotificationImage(ImageHandlerJob job, Context context) {
        new NotificationImageHandler(job, context).execute();
    }

    @TargetApi(android.os.Build.VERSION_CODES.M)
    public static boolean checkNotificationExists(Context context, Message message) {
        try {
            NotificationManager notifManager = context.getSystemService(NotificationManager.class);
            StatusBarNotification[] notifications = notifManager.getActiveNotifications();
            for (StatusBarNotification notification : notifications) {
                // message.id must be a decimal int string: "42" matches a notification posted with
                // id 42.
                if (notification.getId() == Integer.parseInt(message.id)) {
                    return true;
                }
            }
        } catch (NullPointerException e) {
            // no context or notification manager available
        }
        return false;
    }

    public static class NotificationImageHandler extends AsyncTask<Void, Void, Bitmap> {

        private NotificationCompat.Builder mBuilder;
        private Message          mMessage;
        private Bitmap           mIcon;
        private Bitmap           mPicture;
        private Bitmap           mWearableBackground;
        /**
         * Held weakly so the pending downloads do not keep the context alive; get() may return
         * null by the time onPostExecute runs.
         */
        private WeakReference<Context> mContextHolder;
        private Intent mIntent;
        private boolean mCarouselNav;

        public NotificationImageHandler(ImageHandlerJob job, Context context) {
            mBuilder = job.mBuilder;
            mMessage = job.mMessage;
            mContextHolder = new WeakReference<>(context);
            mIntent = job.mIntent;
            mCarouselNav = job.mCarouselNav;
        }

        /**
         * Returns null for a null or empty url, for a logged IOException, or when BitmapFactory
         * cannot decode the response.
         */
        private Bitmap getImage(String url) {
            if (!TextUtils.isEmpty(url)) {
                try {
                    URL obtainUrl = new URL(url);
                    HttpURLConnection connection = (HttpURLConnection) obtainUrl.openConnection();
                    try {
                        connection.setDoInput(true);
                        connection.connect();
                        // The finally block still runs after this return, so the connection is
                        // disconnected once decoding has finished.
                        return BitmapFactory.decodeStream(connection.getInputStream());
                    } finally {
                        // Closes the stream too, on success and on error.
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    LogEventsUtils.sendLogErrorMessage(TAG, e);
                    return null;
                }
            }
            return  null;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            // The three downloads run one after another. Results travel through fields, not the
            // return value, which is always null.
            mIcon = getImage(mMessage.icon);
            mPicture = getImage(mMessage.picture);
            // mMessage.data must be non-null; a missing "wearBackground" key yields null and skips
            // the wearable step.
            mWearableBackground = getImage(mMessage.data.get("wearBackground"));
            return null;
        }

        @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // On M and later, returns without posting when there is no context holder or no
                // active notification carries this message id.
                if (mContextHolder == null || !checkNotificationExists(mContextHolder.get(), mMessage)) {
                    return;
                }
            }

            if (mIcon != null) {
                mBuilder.setLargeIcon(mIcon);
            }

            // A downloaded picture gives the expandable big-picture layout with the message text
            // as its summary. Without one, BigTextStyle lets the full text expand.
            if (mPicture != null) {
                mBuilder
                        .setStyle(new NotificationCompat.BigPictureStyle()
                                .bigPicture(mPicture)
                                .setSummaryText(mMessage.text));
            }
            else {
                mBuilder
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(mMessage.text));
            }

            if (mWearableBackground != null) {
                NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender()
                        .setBackground(mWearableBackground);
                mBuilder.extend(wearableExtender);
            }

            // Posts only now, after every optional image has been applied to the builder.
            UrlUtils.postNotification(mBuilder, mMessage, mContextHolder.get(), mIntent, mCarouselNav);
        }
    }
}
