/*
 * Builds and posts notifications on three channels: a default channel, a high-importance chat-room
 * channel and a high-importance call channel. The constructor registers the channels on Android 8
 * and later. The build methods return builders that callers can still adjust, and showNotification
 * or showNotificationWithTag posts a built one through a lazily fetched NotificationManager. All
 * call notifications open WebRtcCallActivity, and default notifications share a static counter
 * used as their number.
 */
package app.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.call.WebRtcCallActivity;

public class NotificationHelper {

    public Context context;
    public NotificationManager notificationManager;
    /**
     * Process-wide count raised by each default notification built and shown as that
     * notification's number; the third such call shows 3 unless other code changes this public
     * field.
     */
    public static int notificationCounter;

    public NotificationHelper(Context context) {
        this.context = context;

        // Channels exist only from Android 8; on earlier versions the channel ids passed to the
        // builders are ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel defaultChannel = new NotificationChannel("default_channel",
                    context.getString(R.string.notify_channel_default),
                    NotificationManager.IMPORTANCE_DEFAULT);
            // Re-creating a channel whose id already exists keeps the existing channel, so
            // constructing a helper for each notification registers the same three ids again.
            getNotificationManager().createNotificationChannel(defaultChannel);

            NotificationChannel chatRoomChannel = new NotificationChannel("chatroom_channel", context.getString(R.string.notify_channel_chatroom), NotificationManager.IMPORTANCE_HIGH);
            getNotificationManager().createNotificationChannel(chatRoomChannel);

            NotificationChannel callChannel = new NotificationChannel("call_channel", context.getString(R.string.notify_channel_call), NotificationManager.IMPORTANCE_HIGH);
            getNotificationManager().createNotificationChannel(callChannel);
        }
    }

    // style: 0 = outgoing, 1 = incoming, 2 = ongoing call
    public NotificationCompat.Builder buildCallNotification(Context context, int style, String callerName) {
        NotificationCompat.Builder builder;
        // Any style other than 0, 1 or 2 throws IllegalArgumentException.
        switch (style) {
            case 1:
                builder = buildIncomingCallNotification(context, callerName);
                break;
            case 0:
                builder = buildOutgoingCallNotification(context, callerName);
                break;
            case 2:
                builder = buildOngoingCallNotification(context, callerName);
                break;
            default:
                throw new IllegalArgumentException("Unknown type");
        }

        return builder;
    }

    public NotificationCompat.Builder buildChatRoomNotification(@NonNull String title, @NonNull String body, PendingIntent contentIntent) {
        // High priority and setDefaults(-1), which is DEFAULT_ALL, give sound, vibration and
        // lights on devices without channels; auto-cancel removes the notification when tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "chatroom_channel")
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(getNotificationIcon())
                .setPriority(Notification.PRIORITY_HIGH)
                .setDefaults(-1)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);

        return builder;
    }

    public NotificationCompat.Builder buildDefaultNotification(@NonNull String title, @NonNull String body) {
        // Delegates with no content intent, so tapping only dismisses the notification through
        // auto-cancel.
        return buildDefaultNotificationWithIntent(title, body, null);
    }

    public NotificationCompat.Builder buildDefaultNotificationWithIntent(@NonNull String title, @NonNull String body, @Nullable PendingIntent contentIntent) {
        notificationCounter = notificationCounter + 1;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default_channel")
                .setContentTitle(title)
                .setContentText(body)
                .setNumber(notificationCounter)
                .setSmallIcon(getNotificationIcon())
                .setContentIntent(contentIntent)
                .setAutoCancel(true);

        return builder;
    }

    public final NotificationManager getNotificationManager() {
        // Fetched once and reused; on Android 8 and later the constructor's channel setup triggers
        // the first fetch.
        if(notificationManager == null) {
            notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        return notificationManager;
    }

    public final NotificationCompat.Builder buildIncomingCallNotification(Context context, String callerName) {
        Intent contentIntent = new Intent(context, WebRtcCallActivity.class);
        // Request code 0 and the same intent in all three call builders resolve to one
        // PendingIntent, which FLAG_UPDATE_CURRENT updates in place.
        PendingIntent contentPendingIntent = PendingIntents.getActivityIntent(context, 0, contentIntent);

        // The full-screen intent with the CALL category lets the system launch the call screen
        // directly for an incoming call; outgoing and ongoing notifications open it only on tap.
        return new NotificationCompat.Builder(context, "call_channel")
                .setContentTitle(callerName)
                .setContentText(context.getString(R.string.notify_call_state_incoming))
                .setSmallIcon(R.drawable.ic_phone)
                .setPriority(Notification.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_CALL)
                .setFullScreenIntent(contentPendingIntent, true);
    }

    public final NotificationCompat.Builder buildOutgoingCallNotification(Context context, String callerName) {
        Intent contentIntent = new Intent(context, WebRtcCallActivity.class);
        PendingIntent contentPendingIntent = PendingIntents.getActivityIntent(context, 0, contentIntent);

        return new NotificationCompat.Builder(context, "call_channel")
                .setContentTitle(callerName)
                .setContentText(context.getString(R.string.notify_call_state_outgoing))
                .setSmallIcon(R.drawable.ic_phone)
                .setContentIntent(contentPendingIntent);
    }

    public final NotificationCompat.Builder buildOngoingCallNotification(Context context, String callerName) {
        Intent contentIntent = new Intent(context, WebRtcCallActivity.class);
        PendingIntent contentPendingIntent = PendingIntents.getActivityIntent(context, 0, contentIntent);

        return new NotificationCompat.Builder(context, "call_channel")
                .setContentTitle(callerName)
                .setContentText(context.getString(R.string.notify_call_state_on_call))
                .setSmallIcon(R.drawable.ic_phone)
                .setContentIntent(contentPendingIntent);
    }

    public void showNotification(int id, NotificationCompat.Builder builder) {
        // Posting again with the same id replaces the earlier notification.
        getNotificationManager().notify(id, builder.build());
    }

    public void showNotificationWithTag(@Nullable String tag, int id, NotificationCompat.Builder builder) {
        // The tag and id together identify the notification; a null tag behaves like notify(id).
        getNotificationManager().notify(tag, id, builder.build());
    }

    public final int getNotificationIcon() {
        return R.drawable.ic_notify_logo;
    }
}
