/*
 * Wraps the PendingIntent factories so that each intent made here is immutable and updates an
 * existing matching PendingIntent instead of creating a new one.
 */
package app.common;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.TaskStackBuilder;

public class PendingIntents {
    public static PendingIntent getBroadcastIntent(Context context, Integer requestCode, Intent intent) {
        // FLAG_IMMUTABLE is required for apps targeting Android 12; FLAG_UPDATE_CURRENT replaces
        // the extras of an existing PendingIntent with the same target and request code.
        // requestCode is unboxed, so null throws NullPointerException.
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent getActivityIntent(Context context, Integer requestCode, Intent intent) {
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent getActivitiesIntent(Context context, Integer requestCode, Intent[] intents){
        return PendingIntent.getActivities(context, requestCode, intents, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent getTaskStackIntent(TaskStackBuilder taskStackBuilder, Integer requestCode) {
        return taskStackBuilder.getPendingIntent(requestCode, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
