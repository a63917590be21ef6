/*
 * Queues three pushes for a logged-in man on the backend, delivers them to the app and checks the
 * results: the bottom bar's badges, the preference counters and the missed-call notification. Both
 * badges are asserted off first, so the later checks show a change the pushes made.
 */
package com.prineto.project.talkwoo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.prineto.project.talkwoo.Backend;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Map;

import app.common.PrefsHelper;

/** The server's badge and missed-call pushes, delivered to the app's messaging service, reach the home screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BadgePushTest {

    private String[] man;

    @Before
    public void setUp() {
        Backend.freshProcess();
        man = Backend.newUser("0968000001", "male", "阿明");
        Backend.logInApp(man, "male");
    }

    @Test
    public void badgeAndMissedCallPushesLightTheTabs() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        BottomNavigationViewEx bar = main.findViewById(R.id.bottom_navigation_view);
        // HomeTest.badged checks the bar item at the given index; items 1 and 2 are checked before
        // and after.
        assertFalse(HomeTest.badged(bar, 1));
        assertFalse(HomeTest.badged(bar, 2));

        Backend.get().queuePush(man[1], Map.of("push_key", "update_message_badge"));
        Backend.get().queuePush(man[1], Map.of("push_key", "update_wall_badge"));
        Backend.get().queuePush(man[1], Map.of("push_key", "missed_call_notification", "call_id", "call-x",
                "caller_user_id", "100", "caller_nickname", "小美"));
        // Until this call the pushes are only queued on the server.
        Backend.deliverPushes(man[1]);

        // The badges are set asynchronously, so both are awaited in one condition.
        Backend.await("the message and missed-call badges", () -> HomeTest.badged(bar, 1) && HomeTest.badged(bar, 2));
        // One missed-call push gives an unread count of 1.
        assertEquals(1, PrefsHelper.get(main, "unread_missed_call", 0));
        assertTrue((boolean) PrefsHelper.get(main, "unread_news_feed", false));
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looked up by the tag "100", the caller's id from the push.
        assertNotNull(shadowOf(notifications).getNotification("100", 400));   // the missed-call notification
    }
}
