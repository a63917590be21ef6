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

/**
 * Creates all three channels on every construction; on O and later, repeating this for an existing
 * id only updates its name.
 */
public class NotificationHelper {

    public Context context;
    public NotificationManager notificationManager;
    /**
     * Static, so it is shared by all helpers. It is incremented for each default notification
     * built.
     */
    public static int notificationCounter;

    public NotificationHelper(Context context) {
        this.context = context;

        // A channel's importance cannot be changed by code once the channel exists; changing it
        // here only affects new installs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel defaultChannel = new NotificationChannel("default_channel",
                    context.getString(R.string.notify_channel_default),
                    NotificationManager.IMPORTANCE_DEFAULT);
            getNotificationManager().createNotificationChannel(defaultChannel);

            NotificationChannel chatRoomChannel = new NotificationChannel("chatroom_channel", context.getString(R.string.notify_channel_chatroom), NotificationManager.IMPORTANCE_HIGH);
            getNotificationManager().createNotificationChannel(chatRoomChannel);

            NotificationChannel callChannel = new NotificationChannel("call_channel", context.getString(R.string.notify_channel_call), NotificationManager.IMPORTANCE_HIGH);
            getNotificationManager().createNotificationChannel(callChannel);
        }
    }

    // style: 0 = outgoing, 1 = incoming, 2 = ongoing call
    public NotificationCompat.c_2 buildCallNotification(Context context, int style, String callerName) {
        NotificationCompat.c_2 builder;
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
            // Only styles 0, 1 and 2 are valid; see the comment above the method.
            default:
                throw new IllegalArgumentException("Unknown type");
        }

        return builder;
    }

    /**
     * PRIORITY_HIGH only matters before O; from O on, the high-importance chatroom channel
     * decides.
     */
    public NotificationCompat.c_2 buildChatRoomNotification(@NonNull String title, @NonNull String body, PendingIntent contentIntent) {
        NotificationCompat.c_2 builder = new NotificationCompat.c_2(context, "chatroom_channel")
                .m(title)
                .l(body)
                .A(getNotificationIcon())
                .x(Notification.PRIORITY_HIGH)
                .n(-1)
                .g(true)
                .k(contentIntent);

        return builder;
    }

    /**
     * Uses the default channel with no content intent.
     */
    public NotificationCompat.c_2 buildDefaultNotification(@NonNull String title, @NonNull String body) {
        return buildDefaultNotificationWithIntent(title, body, null);
    }

    public NotificationCompat.c_2 buildDefaultNotificationWithIntent(@NonNull String title, @NonNull String body, @Nullable PendingIntent contentIntent) {
        notificationCounter = notificationCounter + 1;
        NotificationCompat.c_2 builder = new NotificationCompat.c_2(context, "default_channel")
                .m(title)
                .l(body)
                .v(notificationCounter)
                .A(getNotificationIcon())
                .k(contentIntent)
                .g(true);

        return builder;
    }

    /**
     * Fetched lazily; the constructor already needs it on O and later.
     */
    public final NotificationManager getNotificationManager() {
        if(notificationManager == null) {
            notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        return notificationManager;
    }

    /**
     * All three call builders use request code 0 with equal intents, so they share one
     * PendingIntent.
     */
    public final NotificationCompat.c_2 buildIncomingCallNotification(Context context, String callerName) {
        Intent contentIntent = new Intent(context, WebRtcCallActivity.class);
        PendingIntent contentPendingIntent = PendingIntents.getActivityIntent(context, 0, contentIntent);

        return new NotificationCompat.c_2(context, "call_channel")
                .m(callerName)
                .l(context.getString(R.string.notify_call_state_incoming))
                .A(R.drawable.ic_phone)
                .x(Notification.PRIORITY_HIGH)
                .h(Notification.CATEGORY_CALL)
                .q(contentPendingIntent, true);
    }

    public final NotificationCompat.c_2 buildOutgoingCallNotification(Context context, String callerName) {
        Intent contentIntent = new Intent(context, WebRtcCallActivity.class);
        PendingIntent contentPendingIntent = PendingIntents.getActivityIntent(context, 0, contentIntent);

        return new NotificationCompat.c_2(context, "call_channel")
                .m(callerName)
                .l(context.getString(R.string.notify_call_state_outgoing))
                .A(R.drawable.ic_phone)
                .k(contentPendingIntent);
    }

    public final NotificationCompat.c_2 buildOngoingCallNotification(Context context, String callerName) {
        Intent contentIntent = new Intent(context, WebRtcCallActivity.class);
        PendingIntent contentPendingIntent = PendingIntents.getActivityIntent(context, 0, contentIntent);

        return new NotificationCompat.c_2(context, "call_channel")
                .m(callerName)
                .l(context.getString(R.string.notify_call_state_on_call))
                .A(R.drawable.ic_phone)
                .k(contentPendingIntent);
    }

    /**
     * Showing with an id already on screen replaces that notification.
     */
    public void showNotification(int id, NotificationCompat.c_2 builder) {
        getNotificationManager().notify(id, builder.c());
    }

    /**
     * The tag and id together identify the notification, so equal ids with different tags coexist.
     */
    public void showNotificationWithTag(@Nullable String tag, int id, NotificationCompat.c_2 builder) {
        getNotificationManager().notify(tag, id, builder.c());
    }

    public final int getNotificationIcon() {
        return R.drawable.ic_notify_logo;
    }
}
