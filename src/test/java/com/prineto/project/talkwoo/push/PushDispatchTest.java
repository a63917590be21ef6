/*
 * Checks that the app's messaging service routes each push by its push_key: badge and
 * call-signalling keys become local broadcasts, a new call starts CallService, and profile and
 * bonus keys post notifications, while an unknown key does nothing. setUp logs in one user and
 * registers a single receiver for every expected action, recording each broadcast with the package
 * prefix removed. deliver queues a push for that user on the Backend, has it delivered, and then
 * idles the main looper so posted work runs before the asserts.
 */
package com.prineto.project.talkwoo.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.prineto.project.talkwoo.Backend;
import com.prineto.project.talkwoo.call.CallService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The app's messaging service hands each push to the handler of its push_key. */
@RunWith(RobolectricTestRunner.class)
public class PushDispatchTest {

    private String[] man;
    /**
     * Short action names in arrival order, compared as whole lists, so any extra or reordered
     * broadcast fails the test.
     */
    private final List<String> broadcasts = new ArrayList<>();

    @Before
    public void setUp() {
        Backend.freshProcess();
        man = Backend.newUser("0968000002", "male", "阿明");
        Backend.logInApp(man, "male");
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {"update_wall_badge", "update_message_badge", "missed_call_notification",
                "onRemoteAccept", "onRemoteSdpReady", "onRemoteEnd", "onRemoteReject", "onRemoteCancel"}) {
            // Actions starting with "on" are sent with the package prefix and the others without
            // it; the receiver strips the prefix, so both kinds are recorded by short name.
            filter.addAction(action.startsWith("on") ? "com.prineto.project.talkwoo." + action : action);
        }
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction().replace("com.prineto.project.talkwoo.", ""));
            }
        }, filter);
    }

    @Test
    public void eachKeyReachesItsHandlerAndAnUnknownKeyNothing() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // An unknown key must produce no broadcast, no notification and no started service.
        deliver(Map.of("push_key", "no_such_push", "message_title", "t", "message_body", "b"));
        assertEquals(List.of(), broadcasts);
        assertEquals(0, notifications.getActiveNotifications().length);
        assertNull(shadowOf(app).getNextStartedService());

        // BadgeHandler
        deliver(Map.of("push_key", "update_message_badge"));
        // CallPushHandler
        for (String key : new String[] {"answer_call", "call_sdp_ice_candidates_update", "end_call", "reject_call"}) {
            // Each of the four keys with the _notification suffix maps in turn to onRemoteAccept,
            // onRemoteSdpReady, onRemoteEnd and onRemoteReject, the order the list assertion pins.
            deliver(Map.of("push_key", key + "_notification"));
        }
        assertEquals(List.of("update_message_badge", "onRemoteAccept", "onRemoteSdpReady", "onRemoteEnd", "onRemoteReject"), broadcasts);
        // A new-call push with the full caller fields starts CallService and adds nothing to
        // broadcasts.
        deliver(Map.of("push_key", "new_call_notification", "mute", "0", "caller_user_id", "100", "call_type", "call_video",
                "call_id", "call-1", "caller_nickname", "小美", "points_per_minute", "20", "caller_profile_picture", ""));
        assertEquals(CallService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // MessageNotifier
        deliver(Map.of("push_key", "update_home_page_content", "message_title", "小美", "message_body", "更新了照片",
                "sender_user_id", "100"));
        // The profile-update notification is tagged with sender_user_id and has id 300.
        assertNotNull(shadowOf(notifications).getNotification("100", 300));
        // SplashNotifier
        deliver(Map.of("push_key", "system_bonus_gain", "message_title", "獎勵", "message_body", "您獲得了點數"));
        // The bonus notification has no tag and id 800.
        assertNotNull(shadowOf(notifications).getNotification(null, 800));
        // Only these two notifications are active; the earlier keys left none.
        assertEquals(2, notifications.getActiveNotifications().length);
    }

    private void deliver(Map<String, String> push) {
        Backend.get().queuePush(man[1], push);
        Backend.deliverPushes(man[1]);
        // Runs the handler work that delivery posted, so broadcasts and notifications exist before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
