package com.prineto.project.talkwoo.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import com.google.gson.JsonObject;
import com.prineto.project.talkwoo.Backend;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.profile.ProfileActivity;
import com.prineto.project.talkwoo.profile.ProfileFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/**
 * 1:1 calls through the app: CallService and its call screen on this side, the other user's phone
 * played by the test (its server calls and pushes, and a peer connection of its own).
 */
@RunWith(RobolectricTestRunner.class)
public class OneToOneCallTest {

    private CallHost host;

    @Before
    public void setUp() {
        Backend.freshProcess();
        host = new CallHost();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        host.close();
    }

    private static String[] user(String phone, String gender, String nickname, String settings) {
        String[] session = Backend.newUser(phone, gender, nickname);
        Backend.post(session[0], "v1/user/updateUserInfo", settings);
        return session;
    }

    private static JsonObject info(String[] user) {
        return Backend.get().userInfo(user[1]);
    }

    private String status() {
        return host.screen.tv_call_status_label.getText().toString();
    }

    @Test
    public void aManCallsAWomanFromHerProfileTalksAndPaysForTheMinutesStarted() throws Exception {
        String[] man = user("0970000001", "male", "阿明", "{}");
        OtherPhone woman = new OtherPhone(user("0970000002", "female", "小美", "{\"call_points_per_minute\":30}"), false);
        Backend.logInApp(man, "male");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                new android.content.Intent().putExtra("user_id", woman.userId)).setup().get();
        ProfileFragment fragment = (ProfileFragment) profile.fragment;
        Backend.await("her profile", () -> fragment.user != null);

        host.foreground();
        profile.findViewById(R.id.navigation_voice).performClick();
        Backend.await("the call's start", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        host.takeStarts();
        Backend.await("dialing", () -> "撥號中…".equals(status()));
        assertEquals("小美", host.screen.tv_nickname.getText().toString());
        assertEquals("30 點/分鐘", host.screen.tv_call_rate.getText().toString());
        Map<String, String> ringing = woman.awaitPush("new_call_notification");
        assertEquals(man[1], ringing.get("caller_user_id"));
        assertEquals("30", ringing.get("points_per_minute"));
        String callId = ringing.get("call_id");

        woman.call("answerCall", "{\"call_id\":\"" + callId + "\"}");
        Backend.deliverPushes(man[1]);
        Backend.await("connecting", () -> "連線中…".equals(status()));
        host.advance(3);   // the app sends its offer once its candidates have stopped coming for 3 s
        woman.awaitPush("call_sdp_ice_candidates_update_notification");
        woman.answer(callId);
        Backend.deliverPushes(man[1]);
        Backend.await("connected", () -> status().startsWith("通話中 00:0"));
        int points = info(man).get("points").getAsInt();
        long talked = info(man).get("call_duration_summation").getAsLong();
        Thread.sleep(1100);   // the call is timed by the wall clock

        host.screen.ib_hang_up.performClick();
        assertTrue(host.ended());
        assertTrue(host.screen.isFinishing());
        woman.awaitPush("end_call_notification");
        Backend.await("the settlement", () -> info(man).get("points").getAsInt() < points);
        long seconds = info(man).get("call_duration_summation").getAsLong() - talked;
        assertTrue(seconds >= 1);
        assertEquals(points - (int) Math.ceil(seconds * 30 / 60.0), info(man).get("points").getAsInt());
        JsonObject history = Backend.post(woman.token, "v1/call/getCallHistory?count=10&now_page=0", "{}");
        JsonObject log = history.getAsJsonArray("call_history").get(0).getAsJsonObject();
        assertEquals("answer_call", log.get("call_status").getAsString());
        assertEquals(man[1], log.get("caller_user_id").getAsString());
    }
}
