/*
 * Covers the server's system pushes end to end: each is delivered through the Backend to the app's
 * messaging service, and the test then inspects the notification posted and the intent its content
 * PendingIntent would launch. Guardian pushes open the guard page, the logout push clears the
 * session and opens the start screen, profile pushes open the profile directly or route through
 * splash and home, and missed-call and chat clicks select MainActivity tabs. nextScreen skips
 * intents that have no component, notification fails if the tag and id are absent, and target
 * takes the last intent a PendingIntent holds.
 */
package com.prineto.project.talkwoo.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.prineto.project.talkwoo.Backend;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.SplashActivity;
import com.prineto.project.talkwoo.bean.Config;
import com.prineto.project.talkwoo.main.MainActivity;
import com.prineto.project.talkwoo.match.MatchActivity;
import com.prineto.project.talkwoo.profile.MyProfileActivity;
import com.prineto.project.talkwoo.profile.ProfileActivity;
import com.prineto.project.talkwoo.start.StartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

import app.common.PrefsHelper;
import app.di.Injection;

/** The server's system pushes, as FCM hands them to the app's messaging service. */
@RunWith(RobolectricTestRunner.class)
public class SystemPushTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private String[] man;
    private String[] woman;

    @Before
    public void setUp() {
        Backend.freshProcess();
        man = Backend.newUser("0972000011", "male", "阿豪");
        woman = Backend.newUser("0972000012", "female", "小柔");
        Backend.logInApp(man, "male");
    }

    @Test
    public void guardianPushesOpenTheGuardPageAndTheLogoutPushEndsTheSession() {
        // each guardian push: its notification opens the guard page of its angel
        for (String key : new String[] {"new_guardian", "expires_guardian"}) {
            // new_guardian names the woman as angel and expires_guardian names the man himself, so
            // both another user's id and the viewer's own id are checked; the notification is
            // tagged with the angel id and has id 500.
            String angel = key.equals("new_guardian") ? woman[1] : man[1];
            deliver(Map.of("push_key", key, "message_title", "守護", "message_body", key + " " + angel, "angel_user_id", angel));
            Notification n = notification(angel, 500);
            assertEquals(key + " " + angel, n.extras.getString(Notification.EXTRA_TEXT));
            Intent guardPage = target(n);
            assertEquals(MyProfileActivity.class.getName(), guardPage.getComponent().getClassName());
            assertEquals("guardian_page", guardPage.getAction());
            assertEquals(angel, guardPage.getStringExtra("user_id"));
            if (key.equals("new_guardian")) {
                // Only new_guardian is checked for the stale flag; expires_guardian makes no such
                // assertion.
                assertTrue(Injection.provideUserRepository().userStale);   // the profile is read again for its guardian
            }
        }

        deliver(Map.of("push_key", "system_logout", "message_title", "系統通知", "message_body", "您的帳號已在其他裝置登入"));
        assertEquals(StartActivity.class.getName(), nextScreen().getComponent().getClassName());
        // Both session preferences now read back as their defaults, which shows the logout cleared
        // them.
        assertEquals("", PrefsHelper.get(app, "jwt", ""));
        assertEquals(false, PrefsHelper.get(app, "is_login", false));
        // The guardian notifications posted earlier are gone, and only the logout notification (no
        // tag, id 900) remains.
        assertEquals(1, notifications.getActiveNotifications().length);   // the session's own are gone
        assertEquals("您的帳號已在其他裝置登入", notification(null, 900).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void anOlderProfileOrGuardianNotificationStillOpensItsOwnUser() {
        String[] other = Backend.newUser("0972000013", "female", "小琪");
        // Both senders post with the same ids, 300 and 500, but with their own tags, and the
        // second sender comes later; the woman's older notifications must still open her id and
        // not the later sender's.
        for (String[] sender : new String[][] {woman, other}) {
            deliver(Map.of("push_key", "update_home_page_content", "message_title", "新照片", "message_body", "更新了照片",
                    "sender_user_id", sender[1]));
            deliver(Map.of("push_key", "new_guardian", "message_title", "守護", "message_body", "新的守護",
                    "angel_user_id", sender[1]));
        }
        assertEquals(woman[1], target(notification(woman[1], 300)).getStringExtra("user_id"));
        assertEquals(woman[1], target(notification(woman[1], 500)).getStringExtra("user_id"));
    }

    @Test
    public void theHomeScreenReloadsItsConfigOpensProfilesAndTheTabsThePushesName() {
        // Home is started and its config awaited first, so before holds a non-null reference.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup().visible();
        MainActivity main = home.get();
        Backend.await("the config", () -> main.viewModel.configLiveData.getValue() != null);
        Config before = main.viewModel.configLiveData.getValue();

        deliver(Map.of("push_key", "fast_pair_system", "message_title", "配對", "message_body", "快速配對開放中"));
        // Compares references: the push must make the board put a new Config object into the
        // LiveData.
        Backend.await("the board reloading the config", () -> main.viewModel.configLiveData.getValue() != before);
        // The fast-pair notification uses tag "fast_pair" and id 600 and opens MatchActivity.
        assertEquals(MatchActivity.class.getName(), target(notification("fast_pair", 600)).getComponent().getClassName());

        deliver(Map.of("push_key", "update_home_page_content", "message_title", "小柔", "message_body", "更新了照片",
                "sender_user_id", woman[1]));
        Intent herPage = target(notification(woman[1], 300));
        assertEquals(ProfileActivity.class.getName(), herPage.getComponent().getClassName());
        assertEquals(woman[1], herPage.getStringExtra("user_id"));

        // user_profile_page: splash → home (board) → the profile
        deliver(Map.of("push_key", "user_profile_page", "message_title", "小柔", "message_body", "來看看小柔",
                "sender_user_id", woman[1]));
        // user_profile_page posts under the same tag and id as the profile update (her id, 300)
        // and replaces it, now targeting SplashActivity.
        Intent splash = target(notification(woman[1], 300));
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // Splash started with that intent launches MainActivity, which is built from the next
        // started intent; that home then starts ProfileActivity with her id and stays on the board
        // tab.
        Robolectric.buildActivity(SplashActivity.class, splash).setup();
        ActivityController<MainActivity> routed = Robolectric.buildActivity(MainActivity.class, nextScreen()).setup().visible();
        MainActivity opened = routed.get();
        Intent profile = nextScreen();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(woman[1], profile.getStringExtra("user_id"));
        assertEquals(R.id.board_fragment, tabs(opened).getCurrentDestination().getId());

        // missed calls count up; their notification opens the call history tab, chat's the message tab
        for (String call : new String[] {"call-a", "call-b"}) {
            // Two distinct call ids, so the unread missed-call count reaches 2.
            deliver(Map.of("push_key", "missed_call_notification", "caller_user_id", woman[1],
                    "caller_nickname", "小柔", "call_id", call));
        }
        assertEquals(2, PrefsHelper.get(app, "unread_missed_call", 0));
        // The missed-call notification (her id, 400) opens MainActivity, which must settle on the
        // call history tab.
        ActivityController<MainActivity> calls = Robolectric.buildActivity(MainActivity.class, target(notification(woman[1], 400))).setup().visible();
        Backend.await("the call history tab", () -> tabs(calls.get()).getCurrentDestination().getId() == R.id.call_history_fragment);
        // A new intent with click_action 1 switches the already open home to the message tab.
        calls.get().onNewIntent(new Intent(app, MainActivity.class).putExtra("click_action", 1));
        Backend.await("the message tab", () -> tabs(calls.get()).getCurrentDestination().getId() == R.id.message_fragment);
        // the screens would go on taking the next tests' local broadcasts
        for (ActivityController<MainActivity> screen : List.of(home, routed, calls)) {
            screen.destroy();
        }
    }

    private void deliver(Map<String, String> push) {
        Backend.get().queuePush(man[1], push);
        Backend.deliverPushes(man[1]);
        // Runs the main-looper work posted during delivery before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen started (the notification permission's request is no screen of the app). */
    private Intent nextScreen() {
        Intent next = shadowOf(app).getNextStartedActivity();
        // Intents without a component are skipped until a real screen or null is reached.
        while (next != null && next.getComponent() == null) {
            next = shadowOf(app).getNextStartedActivity();
        }
        return next;
    }

    private Notification notification(String tag, int id) {
        Notification n = shadowOf(notifications).getNotification(tag, id);
        // The assertion message names the tag and id that were not found.
        assertTrue("notification " + tag + "/" + id, n != null);
        return n;
    }

    /** The screen the notification opens (the last of its intents). */
    private static Intent target(Notification n) {
        // A PendingIntent built from several intents keeps them as a list, with the opened screen
        // last and its back stack before it; one built from a single intent keeps only that one.
        List<Intent> intents = shadowOf(n.contentIntent).getSavedIntents() == null
                ? List.of(shadowOf(n.contentIntent).getSavedIntent())
                : List.of(shadowOf(n.contentIntent).getSavedIntents());
        return intents.get(intents.size() - 1);
    }

    private static NavController tabs(MainActivity main) {
        // The nav host inside MainActivity whose current destination is the selected tab.
        return Navigation.findNavController(main, R.id.nav_home_host_fragment);
    }
}
