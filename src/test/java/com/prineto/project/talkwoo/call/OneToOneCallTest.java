/*
 * Drives one-to-one voice and video calls end to end under Robolectric. The app side is reached
 * through a CallHost: its call screen, its service, and host.advance, which the tests use as a
 * count of seconds. The far side is an OtherPhone that posts to the server's call API, takes the
 * pushes queued for its user and runs its own peer connection. Each test signs up two users on a
 * fresh backend and logs one into the app. It then steers the call by tapping screen buttons or by
 * the other phone's requests, handing queued pushes to the app with Backend.deliverPushes.
 * Assertions check screen text, toasts, notifications, the server's call record, call history and
 * each user's points.
 */
package com.prineto.project.talkwoo.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.prineto.project.talkwoo.App;
import com.prineto.project.talkwoo.Backend;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.Gift;
import com.prineto.project.talkwoo.gift.GiftBottomSheetDialogFragment;
import com.prineto.project.talkwoo.profile.ProfileActivity;
import com.prineto.project.talkwoo.profile.ProfileFragment;
import com.prineto.project.talkwoo.quickbilling.QuickBillingFragment;

import app.common.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/**
 * 1:1 calls through the app: CallService and its call screen on this side, the other user's phone
 * played by the test (its server calls and pushes, and a peer connection of its own).
 */
@RunWith(RobolectricTestRunner.class)
public class OneToOneCallTest {

    /**
     * The app side of the call, built anew for each test and closed after it; its screen and
     * service are read only once a call has started.
     */
    private CallHost host;

    @Before
    public void setUp() {
        Backend.freshProcess();
        host = new CallHost();
        // Microphone and camera are granted up front in every test, voice and video alike.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        // JUnit runs @After whether the test passed or failed, so the host is closed either way.
        host.close();
    }

    /**
     * Creates a user, then posts the settings JSON to updateUserInfo, for example a rate such as
     * {"call_points_per_minute":30}; "{}" keeps the defaults. Index 0 of the returned session is
     * the token sent with requests and index 1 is the user id.
     */
    private static String[] user(String phone, String gender, String nickname, String settings) {
        String[] session = Backend.newUser(phone, gender, nickname);
        Backend.post(session[0], "v1/user/updateUserInfo", settings);
        return session;
    }

    /**
     * Looks the user up by id alone, so callers that hold only an id pass an array with a null
     * token slot.
     */
    private static JsonObject info(String[] user) {
        return Backend.get().userInfo(user[1]);
    }

    /**
     * The tests poll this label to tell dialing, ringing, connecting and connected apart.
     */
    private String status() {
        return host.screen.tv_call_status_label.getText().toString();
    }

    /** The man logged in here taps call on her profile's call bar. */
    private void tapCall(OtherPhone woman, int button) {
        // Opens her profile with her id as the user_id extra; the button id must belong to this
        // activity's call bar, either voice or video.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                new Intent().putExtra("user_id", woman.userId)).setup().get();
        // The call button is pressed only after the profile fragment has loaded her user from the
        // server.
        Backend.await("her profile", () -> ((ProfileFragment) profile.fragment).user != null);
        host.foreground();
        profile.findViewById(button).performClick();
        // Called after every action that starts a call, here and in ring, before any test reads
        // host.screen.
        host.takeStarts();
    }

    /** The man logged in here calls her from her profile's call bar; answers the ringing push. */
    private Map<String, String> dial(OtherPhone woman, int button) {
        tapCall(woman, button);
        // Waits for the dialing label before looking for the push, so the screen is already set up
        // for the assertions that follow.
        Backend.await("dialing", () -> "撥號中…".equals(status()));
        // Returns the new_call_notification data queued for her, with keys such as caller_user_id,
        // points_per_minute, call_type and call_id.
        return woman.awaitPush("new_call_notification");
    }

    /** She answers: the app's offer and her answer cross through the server and the call connects. */
    private void answered(OtherPhone woman, String callId, String appUserId) {
        // She answers over the server; the push only reaches the app when deliverPushes runs for
        // his id.
        woman.call("answerCall", "{\"call_id\":\"" + callId + "\"}");
        Backend.deliverPushes(appUserId);
        Backend.await("connecting", () -> "連線中…".equals(status()));
        // The app sends its offer only after the connecting label shows. She then waits for the
        // push saying his SDP and candidates are on the server before she fetches them.
        host.sendsItsDescription();
        woman.awaitPush("call_sdp_ice_candidates_update_notification");
        // answer() fetches and sets the app's offer, then creates and uploads her answer; the
        // second delivery carries that update to the app.
        woman.answer(callId);
        Backend.deliverPushes(appUserId);
        // The timer reads 00:0x once connected, so the prefix matches during the first ten
        // seconds.
        Backend.await("connected", () -> status().startsWith("通話中 00:0"));
    }

    /**
     * He is charged per started minute at her rate of 30. For example, 1 s costs ceil(30/60) = 1
     * point and 61 s would cost ceil(30.5) = 31.
     */
    @Test
    public void aManCallsAWomanFromHerProfileTalksAndPaysForTheMinutesStarted() throws Exception {
        String[] man = user("0970000001", "male", "阿明", "{}");
        OtherPhone woman = new OtherPhone(user("0970000002", "female", "小美", "{\"call_points_per_minute\":30}"), false);
        Backend.logInApp(man, "male");

        Map<String, String> ringing = dial(woman, R.id.navigation_voice);
        assertEquals("小美", host.screen.tv_nickname.getText().toString());
        assertEquals("30 點/分鐘", host.screen.tv_call_rate.getText().toString());
        assertEquals(man[1], ringing.get("caller_user_id"));
        assertEquals("30", ringing.get("points_per_minute"));
        String callId = ringing.get("call_id");
        answered(woman, callId, man[1]);
        // Read after connection, so the settlement is measured from this point.
        int points = info(man).get("points").getAsInt();
        long talked = info(man).get("call_duration_summation").getAsLong();
        Thread.sleep(1100);   // the call is timed by the wall clock

        // Hanging up ends the call here at once and closes the screen; she learns of it from the
        // end_call push.
        host.screen.ib_hang_up.performClick();
        assertTrue(host.ended());
        assertTrue(host.screen.isFinishing());
        woman.awaitPush("end_call_notification");
        // The settlement lands after the hang-up, so the test waits for his balance to drop rather
        // than reading it at once.
        Backend.await("the settlement", () -> info(man).get("points").getAsInt() < points);
        // The seconds billed are how much his call_duration_summation grew during this call.
        long seconds = info(man).get("call_duration_summation").getAsLong() - talked;
        assertTrue(seconds >= 1);
        assertEquals(points - (int) Math.ceil(seconds * 30 / 60.0), info(man).get("points").getAsInt());
        // Her newest history entry comes first; it records the answered call with him as the
        // caller.
        JsonObject log = history(woman.token).get(0).getAsJsonObject();
        assertEquals("answer_call", log.get("call_status").getAsString());
        assertEquals(man[1], log.get("caller_user_id").getAsString());
    }

    /**
     * 20 points at 30 a minute last 40 s, which is under a minute, so the warning toast shows as
     * soon as the call connects. At 39 s the call is still up, and one more second ends it.
     */
    @Test
    public void aManWithPointsForLessThanAMinuteIsWarnedAtOnceAndCutOffWhenTheyRunOut() {
        String[] man = user("0970000011", "male", "阿明", "{}");
        OtherPhone woman = new OtherPhone(user("0970000012", "female", "小美", "{\"call_points_per_minute\":30}"), false);
        // addPoints takes a delta, so adding 20 minus his current balance leaves exactly 20.
        Backend.get().addPoints(man[1], 20 - info(man).get("points").getAsInt());   // 40 s at 30 a minute
        Backend.logInApp(man, "male");
        String callId = dial(woman, R.id.navigation_voice).get("call_id");
        answered(woman, callId, man[1]);
        Backend.await("the warning", () -> "通話時間只剩不到一分鐘！".equals(ShadowToast.getTextOfLatestToast()));

        host.advance(39);
        assertFalse(host.ended());
        host.advance(1);
        assertEquals("點數已用完，通話結束", ShadowToast.getTextOfLatestToast());
        assertTrue(host.ended());
        assertTrue(host.screen.isFinishing());
        woman.awaitPush("end_call_notification");
        // The server record keeps both facts: the call connected, and it ended for want of points.
        JsonObject call = Backend.get().call(callId);
        assertTrue(call.get("connected").getAsBoolean());
        assertTrue(call.get("points_insufficient").getAsBoolean());
    }

    @Test
    public void pointsRunningOutWithTheCallScreenClosedLeaveANotificationSayingSo() {
        String[] man = user("0970000013", "male", "阿明", "{}");
        OtherPhone woman = new OtherPhone(user("0970000014", "female", "小美", "{\"call_points_per_minute\":30}"), false);
        Backend.get().addPoints(man[1], 20 - info(man).get("points").getAsInt());   // 40 s at 30 a minute
        Backend.logInApp(man, "male");
        answered(woman, dial(woman, R.id.navigation_voice).get("call_id"), man[1]);
        // Finishing the screen and calling onUnbind by hand play the system unbinding the service;
        // the call still runs on in the service.
        host.screen.finish();
        host.service.get().onUnbind(host.screen.getIntent());   // the screen gone, the system unbinds it

        // At 40 s his 20 points are spent; with no screen open, the end is reported as
        // notification 410.
        host.advance(40);
        assertTrue(host.ended());
        Notification notice = shadowOf((NotificationManager) host.screen.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(410);
        assertEquals("金幣不足，通話結束", notice.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void aManWithNoPointsIsOfferedTheTopUpAndHisCallEndsAtOnce() {
        String[] man = user("0970000081", "male", "阿明", "{}");
        OtherPhone woman = new OtherPhone(user("0970000082", "female", "小美", "{\"call_points_per_minute\":30}"), false);
        // Adding the negative of his balance leaves him at zero.
        Backend.get().addPoints(man[1], -info(man).get("points").getAsInt());
        Backend.logInApp(man, "male");
        tapCall(woman, R.id.navigation_voice);

        // With no points the call screen shows the top-up fragment, and by then the call has
        // already ended.
        Backend.await("the top-up", () -> host.screen.getSupportFragmentManager()
                .findFragmentByTag(QuickBillingFragment.class.getSimpleName()) != null);
        assertTrue(host.ended());
        // The service's audioRouter drops its mediaPlayer once the ring tone stops.
        assertNull(host.service.get().audioRouter.mediaPlayer);   // the ring tone stopped
        // A full ring timeout passes so the test can check that no no-answer toast replaces the
        // insufficient-points one.
        host.advance(60);   // no "對方未接聽" at the ring timeout
        assertEquals("點數不足，請先儲值", ShadowToast.getTextOfLatestToast());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        // Idling the main looper runs the work posted by the negative button; after it the screen
        // is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.screen.isFinishing());
    }

    /**
     * Her settings are empty, so the default rate applies. At 59 s the call is still ringing, and
     * the 60th second ends it with a missed_call push to her and a missed_call entry at the top of
     * his history.
     */
    @Test
    public void anUnansweredCallEndsAtTheRingTimeoutAndIsMissedOnTheServer() {
        String[] man = user("0970000021", "male", "阿明", "{}");
        OtherPhone woman = new OtherPhone(user("0970000022", "female", "小美", "{}"), false);
        Backend.logInApp(man, "male");
        String callId = dial(woman, R.id.navigation_voice).get("call_id");

        host.advance(59);
        assertFalse(host.ended());
        host.advance(1);
        assertTrue(host.ended());
        assertEquals("對方未接聽", ShadowToast.getTextOfLatestToast());
        assertEquals(callId, woman.awaitPush("missed_call_notification").get("call_id"));
        assertEquals("missed_call", history(man[0]).get(0).getAsJsonObject().get("call_status").getAsString());
    }

    /** He calls the woman logged in here; the push starts the call here. Answers the call id. */
    private String ring(OtherPhone man, String womanId) {
        // He starts a voice call over the server with call_type "call"; the call id comes from the
        // response's call_info object.
        String callId = man.call("startCall", "{\"callee_user_id\":\"" + womanId + "\",\"call_type\":\"call\"}")
                .getAsJsonObject("call_info").get("call_id").getAsString();
        // Delivering her pushes starts the incoming call in the app; the ringing label confirms
        // the screen is up.
        Backend.deliverPushes(womanId);
        host.takeStarts();
        Backend.await("ringing", () -> "來電中…".equals(status()));
        return callId;
    }

    @Test
    public void anIncomingCallRingsWithTheCallerAndConnectsWhenAccepted() throws Exception {
        // Setting his thumbnail lets the screen's remoteImage be compared with what the server
        // stores for him.
        OtherPhone man = new OtherPhone(user("0970000031", "male", "阿明", "{\"profile_picture_thumbnail_data\":\"AAEC\"}"), false);
        String[] woman = user("0970000032", "female", "小美", "{\"call_points_per_minute\":30}");
        Backend.logInApp(woman, "female");
        host.foreground();
        String callId = ring(man, woman[1]);
        assertEquals("阿明", host.screen.tv_nickname.getText().toString());
        assertEquals(info(new String[] {null, man.userId}).get("profile_picture_thumbnail").getAsString(),
                host.screen.call.remoteImage);
        assertEquals(View.VISIBLE, host.screen.ib_accept.getVisibility());

        // Here the app is the callee, so the exchange runs the other way from answered(): he makes
        // the offer after she accepts, and the app answers.
        host.screen.ib_accept.performClick();
        man.awaitPush("answer_call_notification");
        Backend.await("connecting", () -> "連線中…".equals(status()));
        // He offers only once the connecting label shows; the delivery that follows tells the app
        // his description is on the server.
        man.offer(callId);
        Backend.deliverPushes(woman[1]);
        host.sendsItsDescription();
        man.awaitPush("call_sdp_ice_candidates_update_notification");
        // takeAnswer fetches the app's answer and candidates and sets them on his connection.
        man.takeAnswer(callId);
        Backend.await("connected", () -> status().startsWith("通話中 00:0"));
        int points = info(woman).get("points").getAsInt();
        Thread.sleep(1100);   // the call is timed by the wall clock

        // points_insufficient "0" marks an ordinary hang-up; the push delivered next ends the call
        // here.
        man.call("endCall", "{\"call_id\":\"" + callId + "\",\"points_insufficient\":\"0\"}");
        Backend.deliverPushes(woman[1]);
        assertTrue(host.ended());
        assertTrue(host.screen.isFinishing());
        // She earns from the call, so the wait is for her balance to rise. The gain is
        // ceil(seconds × 30 / 60), using her whole call_duration_summation since this is her only
        // call.
        Backend.await("her settlement", () -> info(woman).get("points").getAsInt() > points);
        long seconds = info(woman).get("call_duration_summation").getAsLong();
        assertEquals(points + (int) Math.ceil(seconds * 30 / 60.0), info(woman).get("points").getAsInt());
        assertEquals("answer_call", Backend.get().call(callId).get("status").getAsString());
    }

    @Test
    public void theRingingEndsWhenDeclinedHereOrCancelledByTheCaller() {
        OtherPhone man = new OtherPhone(user("0970000041", "male", "阿明", "{}"), false);
        String[] woman = user("0970000042", "female", "小美", "{}");
        Backend.logInApp(woman, "female");
        host.foreground();

        // Declining with the hang-up button while ringing ends the call, sends him a reject push
        // and records reject_call.
        String declined = ring(man, woman[1]);
        host.screen.ib_hang_up.performClick();
        assertTrue(host.ended());
        assertEquals(declined, man.awaitPush("reject_call_notification").get("call_id"));
        assertEquals("reject_call", Backend.get().call(declined).get("status").getAsString());

        // The same host rings again after a decline.
        String cancelled = ring(man, woman[1]);
        man.call("cancelCall", "{\"call_id\":\"" + cancelled + "\"}");
        Backend.deliverPushes(woman[1]);
        // Idling lets the work from the cancel finish before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.ended());
        assertTrue(host.screen.isFinishing());
        // After a decline and a cancel the badge reads 1, so only the cancelled call counts as
        // missed.
        assertEquals(1, PrefsHelper.get(host.screen, "unread_missed_call", 0));   // the call tab's badge
        // The newest history entry is the cancelled call, logged as missed with him as
        // friend_user_id.
        JsonObject missed = history(woman[0]).get(0).getAsJsonObject();
        assertEquals("missed_call", missed.get("call_status").getAsString());
        assertEquals(man.userId, missed.get("friend_user_id").getAsString());
    }

    @Test
    public void aVideoCallShowsBothPicturesAndTheCamerasGoOnAndOffOverTheDataChannel() {
        String[] man = user("0970000051", "male", "阿明", "{}");
        // Her video rate is 60 and her peer connection is built with video, so her answer carries
        // a video media line.
        OtherPhone woman = new OtherPhone(user("0970000052", "female", "小美", "{\"call_video_points_per_minute\":60}"), true);
        Backend.logInApp(man, "male");
        Map<String, String> ringing = dial(woman, R.id.navigation_video);
        assertEquals("call_video", ringing.get("call_type"));
        assertEquals("60 點/分鐘", host.screen.tv_call_rate.getText().toString());
        answered(woman, ringing.get("call_id"), man[1]);
        // remoteSdp is the app's offer as she fetched it; it must have a video media line with ICE
        // credentials and a sendrecv section on payload 96.
        assertTrue(woman.remoteSdp.contains("m=video 9 UDP/TLS/RTP/SAVPF 96\r\nc=IN IP4 0.0.0.0\r\na=ice-ufrag:"));
        assertTrue(woman.remoteSdp.contains("a=sendrecv\r\na=rtpmap:96"));   // his camera's track
        CallService service = host.service.get();
        // The service owns both renderers; the screen mounts each as the first child of its remote
        // and local containers.
        assertEquals(service.remoteRenderer, host.screen.layout_remote_video.getChildAt(0));
        assertEquals(service.localRenderer, host.screen.layout_local_video.getChildAt(0));
        // A selected button means his camera is off. The first click turns it on and enables
        // switching; the last click turns it off.
        assertTrue(host.screen.ib_open_camera.isSelected());   // his camera starts off

        host.screen.ib_open_camera.performClick();
        assertTrue(host.screen.ib_switch_camera.isEnabled());
        host.screen.ib_switch_camera.performClick();   // to the back camera, then the front one again
        assertFalse(service.remoteRenderer.isMirror());
        host.screen.ib_switch_camera.performClick();
        assertTrue(service.remoteRenderer.isMirror());
        host.screen.ib_open_camera.performClick();
        // Each toggle reaches her as data channel text, in order: open, then close.
        Backend.await("his camera on and off", () -> woman.received.equals(List.of("open_camera", "close_camera")));

        // Her messages drive his view of her: close_camera makes the remote renderer INVISIBLE and
        // open_camera makes it VISIBLE again.
        woman.peer.sendMessage("close_camera");
        Backend.await("her picture hidden", () -> service.remoteRenderer.getVisibility() == View.INVISIBLE);
        woman.peer.sendMessage("open_camera");
        Backend.await("her picture shown", () -> service.remoteRenderer.getVisibility() == View.VISIBLE);
    }

    /**
     * 100 points at 30 a minute give 200 s. The warning comes at 200 − 60 = 140 s, so there is
     * none at 139. The call ends at 200 s (still up at 140 + 59 = 199) and is flagged
     * points_insufficient on the server.
     */
    @Test
    public void hisPointsAndHerRateSetTheWarningAtOneMinuteLeftAndTheEnd() {
        String[] man = user("0970000061", "male", "阿明", "{}");
        OtherPhone woman = new OtherPhone(user("0970000062", "female", "小美", "{\"call_points_per_minute\":30}"), false);
        Backend.logInApp(man, "male");   // 100 points at 30 a minute: 200 s
        String callId = dial(woman, R.id.navigation_voice).get("call_id");
        answered(woman, callId, man[1]);

        host.advance(139);
        // No toast at all before 140 s, so connecting the call raises none.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        host.advance(1);
        assertEquals("通話時間只剩不到一分鐘！", ShadowToast.getTextOfLatestToast());
        host.advance(59);
        assertFalse(host.ended());
        host.advance(1);
        assertTrue(host.ended());
        woman.awaitPush("end_call_notification");
        assertTrue(Backend.get().call(callId).get("points_insufficient").getAsBoolean());
    }

    @Test
    public void theOneMinuteWarningOffersATopUpThatLetsTheCallGoOn() {
        String[] man = user("0970000091", "male", "阿明", "{}");
        OtherPhone woman = new OtherPhone(user("0970000092", "female", "小美", "{\"call_points_per_minute\":30}"), false);
        Backend.get().addPoints(man[1], 20 - info(man).get("points").getAsInt());   // 40 s at 30 a minute
        Backend.logInApp(man, "male");
        answered(woman, dial(woman, R.id.navigation_voice).get("call_id"), man[1]);

        // With under a minute left, the app adds a fragment tagged "purchase" and a dialog that
        // names the pack and its price.
        Backend.await("the top-up", () -> host.screen.getSupportFragmentManager().findFragmentByTag("purchase") != null);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("通話時間只剩不到一分鐘！要以 NT$670 購買 1100 點繼續通話嗎？", dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();   // Play Billing is unavailable: no flow starts
        // The server is marked paid first. Then a Purchase with that token and his id as account
        // id goes to the billing lifecycle, as if Play Billing had returned it.
        Backend.get().markPurchasePaid("call-" + man[1], "talkwoo_670");
        Purchase paid = new Purchase("{\"orderId\":\"GPA.call\",\"productId\":\"talkwoo_670\",\"purchaseState\":0,"
                + "\"purchaseToken\":\"call-" + man[1] + "\",\"obfuscatedAccountId\":\"" + man[1] + "\",\"acknowledged\":false}", "signature");
        ((App) host.screen.getApplication()).getBillingClientLifecycle().onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), List.of(paid));
        // Success means the purchase fragment is gone and the service holds over 600 points. A 40
        // s advance, which would have used up the old 20 points, now leaves the call up.
        Backend.await("the purchase", () -> host.screen.getSupportFragmentManager().findFragmentByTag("purchase") == null
                && host.service.get().call.getMalePoints() > 600);   // 700 now: over 20 minutes
        assertEquals("購買成功！", ShadowToast.getTextOfLatestToast());
        host.advance(40);
        assertFalse(host.ended());
    }

    /**
     * Three calls in turn on one host: she declines, he hangs up while dialing, and she accepts
     * but her description never arrives.
     */
    @Test
    public void theCallerSideEndsWhenDeclinedWhenHeHangsUpDialingAndWhenTheConnectionNeverComes() {
        String[] man = user("0970000071", "male", "阿明", "{}");
        OtherPhone woman = new OtherPhone(user("0970000072", "female", "小美", "{}"), false);
        Backend.logInApp(man, "male");

        String declined = dial(woman, R.id.navigation_voice).get("call_id");
        // Her reject reaches the app by push and shows the same toast as an unanswered call.
        woman.call("rejectCall", "{\"call_id\":\"" + declined + "\"}");
        Backend.deliverPushes(man[1]);
        assertTrue(host.ended());
        assertEquals("對方未接聽", ShadowToast.getTextOfLatestToast());
        assertEquals("reject_call", Backend.get().call(declined).get("status").getAsString());

        String hungUp = dial(woman, R.id.navigation_voice).get("call_id");
        // Hanging up before she answers records a missed call for her, not a rejected one.
        host.screen.ib_hang_up.performClick();
        assertTrue(host.ended());
        assertEquals(hungUp, woman.awaitPush("missed_call_notification").get("call_id"));
        assertEquals("missed_call", Backend.get().call(hungUp).get("status").getAsString());

        String silent = dial(woman, R.id.navigation_voice).get("call_id");
        // She accepts but never calls answer(), so the app waits in connecting. It is still up at
        // 14 s and ends at 15 s; the server keeps answer_call with connected false.
        woman.call("answerCall", "{\"call_id\":\"" + silent + "\"}");
        Backend.deliverPushes(man[1]);
        Backend.await("connecting", () -> "連線中…".equals(status()));
        host.advance(14);
        assertFalse(host.ended());
        host.advance(1);   // her answer never came
        assertTrue(host.ended());
        assertEquals(silent, woman.awaitPush("end_call_notification").get("call_id"));
        assertEquals("answer_call", Backend.get().call(silent).get("status").getAsString());
        assertFalse(Backend.get().call(silent).get("connected").getAsBoolean());
    }

    @Test
    public void aGiftPickedDuringACallIsPaidAndReachesHerOverTheDataChannel() {
        String[] man = user("0973000001", "male", "阿明", "{}");
        OtherPhone woman = new OtherPhone(user("0973000002", "female", "小美", "{\"call_points_per_minute\":30}"), false);
        Backend.logInApp(man, "male");
        answered(woman, dial(woman, R.id.navigation_voice).get("call_id"), man[1]);
        // Read after connection, so only the gift moves his balance from here on.
        int his = info(man).get("points").getAsInt();

        host.screen.ib_gift.performClick();
        // Idling lets the gift sheet tagged "gift" appear; its pager's first page is a grid filled
        // from the server.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pages = ((GiftBottomSheetDialogFragment) host.screen.getSupportFragmentManager().findFragmentByTag("gift")).viewPager;
        Backend.await("the gift grid", () -> pages.getChildCount() > 0 && ((RecyclerView) pages.getChildAt(0)).getChildCount() > 0);
        RecyclerView grid = (RecyclerView) pages.getChildAt(0);
        View rose = grid.getChildAt(0);   // 玫瑰, 10 points
        Backend.tapInside(grid, rose);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        Backend.await("the gift over the data channel", () -> woman.received.size() == 1);
        Gift gift = new Gson().fromJson(woman.received.get(0), Gift.class);   // as CallService.handleDataMessage reads it
        assertEquals("gift_rose", gift.getGiftId());
        assertEquals("玫瑰", gift.getGiftName());
        assertEquals("已送出玫瑰", ShadowToast.getTextOfLatestToast());
        // He pays the rose's 10 points and she gets all 10, so her balance must hold nothing else
        // from before the gift.
        assertEquals(his - 10, info(man).get("points").getAsInt());
        assertEquals(10, info(new String[] {null, woman.userId}).get("points").getAsInt());
    }

    /**
     * Fetches the first page of up to 10 call history entries; the tests read index 0 as the
     * newest call.
     */
    private static JsonArray history(String token) {
        return Backend.post(token, "v1/call/getCallHistory?count=10&now_page=0", "{}").getAsJsonArray("call_history");
    }
}
