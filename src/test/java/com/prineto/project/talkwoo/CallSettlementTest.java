/*
 * Starts SplashActivity against the test backend with a call record left in the preferences and
 * checks the user's points on the server afterwards. Each test signs a fresh phone number in, so
 * its starting points are read from the server rather than assumed, and launchUntilMain also
 * asserts that call_id is gone from the preferences.
 */
package com.prineto.project.talkwoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.prineto.project.talkwoo.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.common.PrefsHelper;

/**
 * A call left unsettled is settled at the next launch: the man's points are sent, the woman's
 * redeemed, ceil(duration x rate / 60) of them; the server's 7002 drops the record too.
 */
@RunWith(RobolectricTestRunner.class)
public class CallSettlementTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private String userId;

    @Before
    public void setUp() {
        // Resets the app's singletons so each test launches as a new process would.
        Backend.freshProcess();
    }

    /**
     * genderInt is stored as gender_int next to the server-side gender; the tests pass 1 with male
     * and 0 with female.
     */
    private void loggedIn(String phone, String gender, int genderInt) {
        String[] session = Backend.signIn(phone);
        userId = session[1];
        Backend.post(session[0], "v1/user/updateUserInfo", "{\"gender\":\"" + gender + "\"}");
        PrefsHelper.put(app, "jwt", session[0]);
        PrefsHelper.put(app, "user_id", userId);
        PrefsHelper.put(app, "is_login", true);
        PrefsHelper.put(app, "gender_int", genderInt);
    }

    /**
     * The record a call leaves behind: its id, type, length in seconds and points per minute.
     */
    private void unsettled(String callId, int duration, int rate) {
        PrefsHelper.put(app, "call_id", callId);
        PrefsHelper.put(app, "call_type", "call");
        PrefsHelper.put(app, "duration", duration);
        PrefsHelper.put(app, "points_per_minute", rate);
    }

    private int points() {
        return Backend.get().userInfo(userId).get("points").getAsInt();
    }

    private void launchUntilMain() {
        ShadowActivity splash = shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get());
        // Splash starts the next screen only after its network work, so the test polls until a
        // start is recorded.
        Backend.await("MainActivity", () -> splash.peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), splash.getNextStartedActivity().getComponent().getClassName());
        assertFalse(PrefsHelper.contains(app, "call_id"));
    }

    @Test
    public void aMansCallIsChargedRoundedUpAndTheRecordCleared() {
        loggedIn("0911000001", "male", 1);
        int before = points();
        unsettled("call-m1", 61, 10);   // 61 s at 10 points a minute: 10.17, charged 11

        launchUntilMain();

        assertEquals(before - 11, points());
        assertNull(PrefsHelper.get(app, "duration", null));
    }

    @Test
    public void aWomansCallIsRedeemed() {
        loggedIn("0911000002", "female", 0);
        int before = points();
        unsettled("call-w1", 120, 30);

        launchUntilMain();

        // 120 s at 30 a minute is exactly 60 points, added for a woman instead of taken.
        assertEquals(before + 60, points());
    }

    @Test
    public void aCallTheServerSettledAlready7002IsDroppedToo() {
        loggedIn("0911000003", "male", 1);
        unsettled("call-m2", 60, 10);
        launchUntilMain();
        int afterFirst = points();

        // The same call id again: the points stay as after the first launch, and launchUntilMain
        // still finds the record removed.
        unsettled("call-m2", 60, 10);
        launchUntilMain();

        assertEquals(afterFirst, points());
    }
}
