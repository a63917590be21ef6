/*
 * Sends two heartbeat action broadcasts each time its alarm fires, and scheduleHeartbeat registers
 * that alarm to repeat.
 */
package com.prineto.project.talkwoo.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import app.common.PendingIntents;
import com.orhanobut.logger.Logger;

public class HeartbeatReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.sendBroadcast(new Intent("com.google.android.intent.action.GTALK_HEARTBEAT"));
        context.sendBroadcast(new Intent("com.google.android.intent.action.MCS_HEARTBEAT"));
        Logger.i("HeartbeatReceiver sent heartbeat request");
    }

    public void scheduleHeartbeat(Context context) {
        try {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, HeartbeatReceiver.class);
            PendingIntent alarmPendingIntent = PendingIntents.getBroadcastIntent(context, 0, intent);
            // 900000 ms is 15 minutes: the first fire comes 15 minutes from now on the
            // elapsed-time clock and then every 15 minutes, waking the device if it sleeps. The
            // alarm targets this receiver, so each fire runs onReceive.
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 900000L, 900000L, alarmPendingIntent);
            Logger.i("Sets a repeating alarm to be triggered every 15 minutes.");
        } catch (Exception ex) {
            // Any exception while scheduling is only logged; no retry is made.
            Logger.e(ex.getMessage());
        }
    }

}
