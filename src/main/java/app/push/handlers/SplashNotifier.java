/*
 * Handles a push by marking the cached user stale and then showing a notification whose tap opens
 * SplashActivity with the push's push_key. handle sets the context and helper fields that
 * buildNotification reads, so the builder works only after handle has run. Every notification uses
 * a null tag and id 800.
 */
package app.push.handlers;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.prineto.project.talkwoo.SplashActivity;

import app.di.Injection;
import app.common.NotificationHelper;
import app.push.PushHandler;

import java.util.Map;

public class SplashNotifier extends PushHandler {

    public NotificationHelper notificationHelper;
    public Context context;

    @Override
    public void handle(Context context, String pushAction, Map<String, String> extras) {
        Injection.provideUserRepository().markUserStale();
        this.context = context;
        notificationHelper = new NotificationHelper(context);
        NotificationCompat.Builder builder = buildNotification(extras.get("message_title"),
                extras.get("message_body"), extras);
        notificationHelper.showNotificationWithTag(null, 800, builder);
    }

    public final NotificationCompat.Builder buildNotification(String title, String content,
                                                              Map<String, String> extras) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra("push_key", extras.get("push_key"));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("notify_click", true);
        // With request code 0 and FLAG_UPDATE_CURRENT, each new notification gets the same
        // PendingIntent with its extras replaced, so an older notification opens with the newest
        // push_key.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return notificationHelper.buildDefaultNotificationWithIntent(title, content, pendingIntent);
    }

}
