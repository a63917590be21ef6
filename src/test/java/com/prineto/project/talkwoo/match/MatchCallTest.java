/*
 * Drives the app's random voice match from start to end under Robolectric against the test
 * Backend, with the test acting as the paired woman through her own PubNub client. users sets up
 * both accounts and her subscriptions. openMatch binds the real MatchService to the match screen
 * and starts the wait. Every message the woman receives is kept in toWoman, where pairingOfWoman
 * and signal look it up. Steps driven by time move only when the test advances clock, and await
 * runs the tasks that are due on each poll. Each call test then checks how the server settled it:
 * the charge, her earnings and the call history.
 */
package com.prineto.project.talkwoo.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import android.os.Looper;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.prineto.project.talkwoo.Backend;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.home.mypage.info.InfoActivity;
import com.prineto.project.talkwoo.pubnub.PubNubManager;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.PubNubException;
import com.pubnub.api.enums.PNStatusCategory;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import app.common.PrefsHelper;
import app.pubnub.callbacks.EmptySubscribeCallback;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

/**
 * The random match: the app as the man; the test as the woman (her PubNub client, and the server's
 * calls as her app makes them). RxJava's computation clock (the 5 s wait, the call timer) is the
 * test's.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchCallTest {

    /**
     * Installed as RxJava's computation scheduler in setUp, so nothing on that scheduler runs
     * until advanceTimeBy or triggerActions moves it.
     */
    private final TestScheduler clock = new TestScheduler();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * PubNub's callback threads fill this list while the test thread reads it, so the list is
     * synchronized and readers iterate over a copy.
     */
    private final List<PNMessageResult> toWoman = Collections.synchronizedList(new ArrayList<>());
    /**
     * Index 0 is passed as the token to Backend.post, and index 1 is the user id used by userInfo
     * and the channel names.
     */
    private String[] man;
    private String[] woman;
    /**
     * Stays null in tests that never call users, which is why tearDown checks it.
     */
    private PubNub womansClient;
    /**
     * Kept so a test can call the bound service's binder and destroy the service, which ends the
     * call.
     */
    private ServiceController<MatchService> service;
    private MatchActivity activity;

    @Before
    public void setUp() {
        Backend.freshProcess();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // With the first-time tip off, tapping match goes straight to waiting; the private-user
        // test turns it on to see the tip.
        PrefsHelper.put(app, "first_match_tip_flag", false);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());   // the tones
    }

    @After
    public void tearDown() {
        // Both handlers are reset so the next test gets RxJava's own schedulers; only the
        // stale-signals test sets the io handler.
        RxJavaPlugins.setComputationSchedulerHandler(null);
        RxJavaPlugins.setIoSchedulerHandler(null);
        if (womansClient != null) {
            // Her client is shut down so its subscription and threads do not outlive the test.
            womansClient.unsubscribeAll();
            womansClient.forceDestroy();
        }
    }

    @Test
    public void aWaitingManIsPairedWithAWaitingWomanAndTheCallIsSettledWhenHisPointsRunOut() throws PubNubException {
        users("0971000001", "0971000002", 60);   // 60 points: a call of 120 s
        openMatch();
        // The first message that carries params is the pairing; it holds the man's id and
        // nickname, and is_initiator is false for her side.
        JsonObject pairing = pairingOfWoman();
        assertEquals("af_pair", pairing.get("publisher").getAsString());
        JsonObject params = pairing.getAsJsonObject("params");
        assertEquals(man[1], params.get("user_id").getAsString());
        assertEquals("阿明", params.get("nickname").getAsString());
        assertFalse(params.get("is_initiator").getAsBoolean());
        // Kept for the settlement calls her app makes after the call.
        String callId = params.get("call_id").getAsString();
        await("connecting", () -> "連線中".equals(text(R.id.tv_description)));
        assertEquals("小美", text(R.id.tv_title));

        // The countdown starts only after her answer reaches the man's call channel.
        answerTheOffer();
        await("the timer", () -> "通話剩餘 05:00".equals(text(R.id.tv_description)));
        // The countdown starts at 05:00 whatever his balance, but 60 points last only 120 s, so
        // the second minute ends the call with the insufficient-points toast instead.
        clock.advanceTimeBy(60, TimeUnit.SECONDS);
        // await runs the tasks due after the minute, so the tip and the 04:00 countdown are
        // checked at the same moment.
        await("a minute left", () -> "通話即將結束".equals(text(R.id.tv_tip)));
        assertEquals("通話剩餘 04:00", text(R.id.tv_description));
        clock.advanceTimeBy(60, TimeUnit.SECONDS);
        await("the end", () -> "金幣不足".equals(ShadowToast.getTextOfLatestToast()));
        service.destroy();   // the host ends it once the match screen, its one client, unbinds

        // Her end_call gives the reason: points_insufficient 1 means his points ran out.
        JsonObject end = awaitValue("her end_call", () -> signal("end_call"));
        assertEquals(1, end.get("points_insufficient").getAsInt());
        // Settlement happens asynchronously, so the test polls his balance until it reaches 60 -
        // 60 = 0.
        await("his settlement", () -> Backend.get().userInfo(man[1]).get("points").getAsInt() == 0);
        // Her side of the settlement, posted as her app posts it: 60 points for 120 s at 30 a
        // minute, then the call is closed; her balance then reads 60.
        Backend.post(woman[0], "v1/point_transaction/redeemCallPoints", "{\"call_id\":\"" + callId
                + "\",\"call_type\":\"pair\",\"amount\":60,\"duration\":120,\"points_per_minute\":30}");
        Backend.post(woman[0], "v1/call/endCall", "{\"call_id\":\"" + callId + "\"}");
        assertEquals(60, Backend.get().userInfo(woman[1]).get("points").getAsInt());

        // He has exactly one charge for the call, and it carries the pair reason, the 60 points
        // and the 120 s duration.
        JsonArray paid = Backend.post(man[0], "v1/point_transaction/getPointTransactions",
                "{\"point_transaction_type\":\"cost\"}").getAsJsonArray("point_transactions");
        assertEquals(1, paid.size());
        assertEquals("隨機配對通話", paid.get(0).getAsJsonObject().get("point_transaction_reason").getAsString());
        assertEquals(60, paid.get(0).getAsJsonObject().get("amount").getAsInt());
        assertEquals(120, paid.get(0).getAsJsonObject().getAsJsonObject("call_metadata").get("duration").getAsInt());
        // The newest history row is this call: a pair call, answered, with her as the other party.
        JsonObject call = Backend.post(man[0], "v1/call/getCallHistory", "{\"count\":100,\"now_page\":0}")
                .getAsJsonArray("call_history").get(0).getAsJsonObject();
        assertEquals("pair", call.get("call_type").getAsString());
        assertEquals(woman[1], call.get("friend_user_id").getAsString());
        assertEquals("answer_call", call.get("call_status").getAsString());
    }

    @Test
    public void staleSignalsAreDroppedAndAMatchReleasedTwiceIsSettledOnce() throws PubNubException {
        // 100 points pay for the 30 s call below and leave some over.
        users("0971000003", "0971000004", 100);
        // An array so the anonymous listener can set it; the |= keeps it true once a connected
        // status has been seen.
        boolean[] connected = {false};   // the app runs, subscribed to its chat channel
        PubNubManager.getInstance().pubnub.addListener(new EmptySubscribeCallback() {
            @Override
            public void status(@NonNull PubNub pubnub, @NonNull PNStatus status) {
                connected[0] |= status.getCategory() == PNStatusCategory.PNConnectedCategory;
            }
        });
        // onCreate subscribes the app's own client, so the late signal is published while he is
        // already listening.
        app.onCreate();
        await("the app's subscription", () -> connected[0]);
        JsonObject late = new JsonObject();   // an end of an earlier match, come late
        late.addProperty("type", "end_call");
        late.addProperty("points_insufficient", 0);
        // Published to the man's call channel before any match exists, so it belongs to no current
        // call.
        womansClient.publish().channel("girlchat_call_" + man[1]).message(late).sync();

        openMatch();   // his client catches up from its chat subscription's timetoken
        pairingOfWoman();
        await("connecting", () -> "連線中".equals(text(R.id.tv_description)));
        answerTheOffer();
        // Reaching the countdown shows that the late end_call did not end the new call.
        await("the timer", () -> text(R.id.tv_description).startsWith("通話剩餘"));
        // 30 s at 30 points a minute costs 15 points, which is the charge asserted below.
        clock.advanceTimeBy(30, TimeUnit.SECONDS);

        List<Throwable> errors = new ArrayList<>();
        // RxJava would otherwise throw errors it cannot deliver; collecting them lets the test
        // assert that releasing the match twice raised none.
        RxJavaPlugins.setErrorHandler(errors::add);
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());   // each call done before the next step
        service.get().binder.onMatchTimeout();   // the operator closed the match
        // A second release of the same match, which must not charge him again.
        activity.findViewById(R.id.iv_hang_up).performClick();
        // Runs the posted main-thread work so both releases finish before the service is
        // destroyed.
        shadowOf(Looper.getMainLooper()).idle();
        service.destroy();
        assertEquals(List.of(), errors);
        JsonArray paid = Backend.post(man[0], "v1/point_transaction/getPointTransactions",
                "{\"point_transaction_type\":\"cost\"}").getAsJsonArray("point_transactions");
        // One charge of 15, leaving 100 - 15 = 85, shows the match was settled once.
        assertEquals(1, paid.size());
        assertEquals(15, paid.get(0).getAsJsonObject().get("amount").getAsInt());
        assertEquals(85, Backend.get().userInfo(man[1]).get("points").getAsInt());
        assertEquals(woman[1], Backend.post(man[0], "v1/call/getCallHistory", "{\"count\":100,\"now_page\":0}")
                .getAsJsonArray("call_history").get(0).getAsJsonObject().get("friend_user_id").getAsString());
    }

    @Test
    public void aManWithTooFewPointsIsSentToTheStoreAndAPrivateUserAskedToEnableCalls() {
        // This scenario needs only the store dialog, so no woman or PubNub client is set up.
        String[] poor = Backend.newUser("0971000005", "male", "阿窮");
        // addPoints with 0 gives his balance, so adding 29 minus it leaves exactly 29; for example
        // 100 + (29 - 100) = 29.
        Backend.get().addPoints(poor[1], 29 - Backend.get().addPoints(poor[1], 0));
        Backend.logInApp(poor, "male");
        tapMatch();
        // With 29 points the match button brings up the not-enough dialog, and its positive button
        // leads to the store.
        dialog(R.string.match_home_point_not_enough).getActionButton(DialogAction.POSITIVE).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), store.getComponent().getClassName());
        // The store is InfoActivity opened on the mypage_store page, passed as a string resource
        // id.
        assertEquals(R.string.mypage_store, store.getIntExtra("extra_info", 0));

        // A second, separate scenario starts here on a fresh backend.
        Backend.freshProcess();
        String[] hidden = Backend.newUser("0971000006", "female", "小隱");
        // reject_calling_until is in seconds and set one hour ahead, so calls are still refused
        // when she taps match.
        Backend.post(hidden[0], "v1/user/updateUserInfo", "{\"is_private\":1,\"reject_calling_until\":"
                + (System.currentTimeMillis() / 1000 + 3600) + "}");
        Backend.logInApp(hidden, "female");
        // With the flag on, the first-time tip must follow once she enables calls.
        PrefsHelper.put(app, "first_match_tip_flag", true);
        tapMatch();
        dialog(R.string.match_home_open_tip).getActionButton(DialogAction.POSITIVE).performClick();
        dialog(R.string.match_home_first_tip);   // calls enabled: on to the first-time tip
        // Enabling calls cleared both the private flag and the refusal time on the server.
        assertEquals(0, Backend.get().userInfo(hidden[1]).get("is_private").getAsInt());
        assertEquals(0, Backend.get().userInfo(hidden[1]).get("reject_calling_until").getAsLong());
    }

    @Test
    public void theMatchScreenDrawsBeforeItsConfigComes() {
        Backend.logInApp(Backend.newUser("0971000007", "male", "阿明"), "male");
        // visible() attaches the window, so the decor view has a size to draw at.
        activity = Robolectric.buildActivity(MatchActivity.class).setup().visible().get();
        View screen = activity.getWindow().getDecorView();   // its first frame; the config waits on the test's clock
        // Drawing before any config arrives must not fail; await then runs the clock's tasks, the
        // config comes, and the button becomes clickable.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        await("the open match", activity.findViewById(R.id.tv_main_text)::isClickable);
    }

    @Test
    public void theLastMatchIsFollowedFromTheMatchScreenOnceItsRelationHasCome() {
        String[] last = Backend.newUser("0971000009", "female", "小美");
        Backend.logInApp(Backend.newUser("0971000008", "male", "阿明"), "male");
        PrefsHelper.put(app, "recent_match_user_id", last[1]);   // as MatchService saves it
        PrefsHelper.put(app, "recent_match_nickname", "小美");
        activity = Robolectric.buildActivity(MatchActivity.class).setup().get();
        CheckBox follow = activity.findViewById(R.id.cb_follow);
        follow.performClick();   // at once: the relation has not come yet
        // The box ends unchecked once the relation arrives, because she is not followed yet.
        await("the relation", () -> !follow.isChecked());

        follow.performClick();
        // This tap is accepted, and the follow is confirmed by the checked box and the toast
        // together.
        await("the follow", () -> follow.isChecked() && "已關注".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The match screen, and a tap on its match button. */
    private void tapMatch() {
        // setup() takes the activity through create, start and resume.
        activity = Robolectric.buildActivity(MatchActivity.class).setup().get();
        TextView button = activity.findViewById(R.id.tv_main_text);
        // await polls until the button can be tapped and runs the clock's due tasks while it
        // waits.
        await("the open match", button::isClickable);
        button.performClick();
    }

    /** The dialog showing that text, once it shows. */
    private MaterialDialog dialog(int content) {
        // The dialog is found by its content text, so a different dialog showing first does not
        // match; it must be a MaterialDialog that is showing.
        await(activity.getString(content), () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && activity.getString(content).equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()));
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** The man, with those points, signed in to the app; the woman waiting on her channels. */
    private void users(String mansPhone, String womansPhone, int points) throws PubNubException {
        man = Backend.newUser(mansPhone, "male", "阿明");
        woman = Backend.newUser(womansPhone, "female", "小美");
        // Uses the same balance trick as for the poor man, which sets his balance to exactly
        // points.
        Backend.get().addPoints(man[1], points - Backend.get().addPoints(man[1], 0));
        Backend.logInApp(man, "male");
        // Her client talks plain HTTP to the local Backend, with her user id as its uuid, so
        // anything she publishes shows her as the publisher.
        womansClient = new PubNub(new PNConfiguration().setPublishKey("YOUR_PUBNUB_PUBLISH_KEY")
                .setSubscribeKey("YOUR_PUBNUB_SUBSCRIBE_KEY").setUuid(woman[1])
                .setOrigin("127.0.0.1:" + Backend.get().port()).setSecure(false));
        womansClient.addListener(new EmptySubscribeCallback() {
            @Override
            public void message(@NonNull PubNub pubnub, @NonNull PNMessageResult message) {
                toWoman.add(message);
            }
        });
        // Her subscription is requested before the man taps match.
        womansClient.subscribe().channels(List.of("girlchat_call_" + woman[1], "girlchat_pair_female")).execute();
    }

    /** The man opens the match screen and taps the match button; the 5 s wait passes. */
    private void openMatch() {
        // The service from the controller is returned for every bind of MatchService, so the
        // screen binds to this very instance and the test can use its binder and destroy it.
        service = Robolectric.buildService(MatchService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MatchService.class),
                service.get().onBind(new Intent(app, MatchService.class)));
        tapMatch();
        // The hang-up view exists only on the waiting screen.
        await("the waiting screen", () -> activity.findViewById(R.id.iv_hang_up) != null);
        // The 5 s wait runs on the computation scheduler, so advancing the clock ends it at once.
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
    }

    /** The pairing the woman got, its publisher beside it. */
    private JsonObject pairingOfWoman() {
        return awaitValue("her pairing", () -> {
            // Iterates over a copy because the PubNub thread may add messages while this reads.
            for (PNMessageResult m : new ArrayList<>(toWoman)) {
                if (m.getMessage().getAsJsonObject().has("params")) {
                    // Copied so that adding publisher leaves the received message unchanged.
                    JsonObject pairing = m.getMessage().getAsJsonObject().deepCopy();
                    pairing.addProperty("publisher", m.getPublisher());
                    return pairing;
                }
            }
            // Returning null makes awaitValue poll again.
            return null;
        });
    }

    /** The man's offer came to her; her app answers it. */
    private void answerTheOffer() throws PubNubException {
        // A session description starts with v=0, so this checks that his offer carries one.
        assertTrue(awaitValue("his offer", () -> signal("offer")).get("sdp").getAsString().startsWith("v=0"));
        JsonObject answer = new JsonObject();
        answer.addProperty("type", "answer");
        // A minimal audio session description for the man's side to accept as her answer.
        answer.addProperty("sdp", "v=0\r\no=- 7 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\nm=audio 9 UDP/TLS/RTP/SAVPF 111\r\n");
        womansClient.publish().channel("girlchat_call_" + man[1]).message(answer).sync();
    }

    /** The man's latest signal of that type to the woman, or null. */
    private JsonObject signal(String type) {
        JsonObject found = null;
        // Scans every message, so a later signal of the same type replaces an earlier one.
        for (PNMessageResult m : new ArrayList<>(toWoman)) {
            JsonObject o = m.getMessage().getAsJsonObject();
            if (o.has("type") && type.equals(o.get("type").getAsString())) {
                found = o;
            }
        }
        return found;
    }

    /** Backend.await, with the tasks due on the test's RxJava clock run as they come. */
    private void await(String what, BooleanSupplier condition) {
        Backend.await(what, () -> {
            // Each poll first runs tasks that are already due on the clock; it never moves the
            // clock forward.
            clock.triggerActions();
            return condition.getAsBoolean();
        });
    }

    /** Runs the main looper until the value is there; answers it. */
    private <T> T awaitValue(String what, Supplier<T> value) {
        List<T> got = new ArrayList<>();
        // got.add always returns true, so the condition is just whether the latest value is
        // non-null; the value is sampled once per poll.
        await(what, () -> got.add(value.get()) && got.get(got.size() - 1) != null);
        return got.get(got.size() - 1);
    }

    private String text(int id) {
        TextView view = activity.findViewById(id);
        // Returns null when the view is not in the current layout.
        return view == null ? null : view.getText().toString();
    }
}
