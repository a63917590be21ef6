/*
 * Checks that building and destroying the home screen leaves a repeating wake-up alarm aimed at
 * HeartbeatReceiver, and that each firing of it broadcasts two heartbeat intents. The test reads
 * the alarm from Robolectric's shadow AlarmManager and fires it. It then idles the main looper so
 * the receiver runs, and compares the last two broadcasts the application recorded.
 */
package com.prineto.project.talkwoo.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.prineto.project.talkwoo.Backend;
import com.prineto.project.talkwoo.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

/** The home screen keeps the push connection alive: a heartbeat alarm every 15 minutes. */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatTest {

    @Before
    public void setUp() {
        Backend.freshProcess();
        // MainActivity is built inside the test, so this logged-in user must exist before it.
        Backend.logInApp(Backend.newUser("0972000021", "male", "阿光"), "male");
    }

    @Test
    public void theHomeScreenSchedulesTheHeartbeatAndEachAlarmSendsBothHeartbeats() {
        Application app = RuntimeEnvironment.getApplication();
        // Taken before the activity is built, so the first trigger can be checked as at least one
        // full interval after this moment.
        long now = SystemClock.elapsedRealtime();
        Robolectric.buildActivity(MainActivity.class).setup().destroy();   // the alarm outlives the screen

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The soonest alarm is peeked, not removed, so the same ScheduledAlarm can be fired below.
        ShadowAlarmManager.ScheduledAlarm heartbeat = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, heartbeat.getType());
        assertEquals(15 * 60_000L, heartbeat.getIntervalMs());
        // 15 * 60_000L is 900000 ms, the same 15 minutes as the repeat interval.
        assertTrue(heartbeat.getTriggerAtMs() >= now + 15 * 60_000L);
        assertEquals(HeartbeatReceiver.class.getName(), shadowOf(heartbeat.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(shadowOf(heartbeat.operation).isImmutable());

        alarms.fireAlarm(heartbeat);
        // Lets the receiver's onReceive run on the main thread and send its broadcasts before they
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> sent = new ArrayList<>();
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            sent.add(broadcast.getAction());
        }
        // Only the last two are compared, because the activity may have sent other broadcasts
        // earlier; GTALK must come before MCS.
        assertEquals(List.of("com.google.android.intent.action.GTALK_HEARTBEAT", "com.google.android.intent.action.MCS_HEARTBEAT"),
                sent.subList(sent.size() - 2, sent.size()));
    }
}
