package com.prineto.project.talkwoo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import app.common.PrefsHelper;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import stubs.server.BackendServer;

/** The backend replacement for the tests: one per run, the app's settings pointed at it. */
public final class Backend {

    private static BackendServer server;

    private Backend() {
    }

    /** Starts the server on first use; call it before the app's network classes load. */
    public static synchronized BackendServer get() {
        if (server == null) {
            server = BackendServer.start();
            System.setProperty("app.api.url", server.baseUrl());
            System.setProperty("app.upload.url", server.baseUrl());
            System.setProperty("app.pubnub.origin", "127.0.0.1:" + server.port());
        }
        return server;
    }

    // The app's process-wide singletons; Robolectric keeps their statics from one test to the next.
    private static final String[] SINGLETONS = {
            "app.relation.RelationRepository", "app.relation.RelationCache", "app.user.UserRepository",
            "app.user.UserListRepository", "app.user.RankRepository", "app.lottery.LotteryRepository",
            "app.config.RemoteConfigSource", "app.config.ConfigRepository", "app.gift2.GiftGroupCache",
            "app.game.GameService", "app.call2.CallRepository", "app.account.AccountRepository",
            "app.account.LocalAccountSource", "app.account.RemoteAccountSource", "app.content.ContentRepository",
            "app.chat.ChatRepository", "app.points.PointsWrapper", "app.points.PointsRepository",
            "app.session.network.ApiClient", "app.purchase.PurchaseCache", "app.purchase.PurchaseRepository",
            "app.tracking.TrackingRepository", "app.di.ViewModelFactory", "app.common.CallAudioManager",
            "com.prineto.project.talkwoo.billing.BillingClientLifecycle", "com.prineto.project.talkwoo.pubnub.PubNubManager"};

    /** Starts the server if needed and forgets the previous test's singletons, as a new process would. */
    public static BackendServer freshProcess() {
        BackendServer server = get();   // first: ApiClient reads its setting when its class loads
        for (String name : SINGLETONS) {
            try {
                Class<?> type = Class.forName(name);
                for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                    if (java.lang.reflect.Modifier.isStatic(field.getModifiers())
                            && (field.getName().equalsIgnoreCase("instance") || field.getName().equals("context"))) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        // ButterKnife takes one click per frame and allows the next from a task it posts, which the
        // end of the previous test may have dropped; a new process starts with clicks allowed.
        try {
            java.lang.reflect.Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener")
                    .getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.set(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return server;
    }

    /** Signs a phone number in through the server's own calls; answers its token and user id. */
    public static String[] signIn(String phone) {
        post(null, "v1/account/phoneAuth", "{\"phone_number\":\"" + phone + "\"}");
        JsonObject login = post(null, "v1/account/phoneLogin",
                "{\"phone_number\":\"" + phone + "\",\"auth_code\":\"" + get().lastSmsCode(phone) + "\"}");
        return new String[] {login.get("jwt").getAsString(), login.getAsJsonObject("user_info").get("user_id").getAsString()};
    }

    /** A user signed in and registered through the server's calls; answers its token and user id. */
    public static String[] newUser(String phone, String gender, String nickname) {
        String[] session = signIn(phone);
        post(session[0], "v1/user/updateUserInfo",
                "{\"gender\":\"" + gender + "\",\"nickname\":\"" + nickname + "\",\"age\":25}");
        return session;
    }

    /** Stores the session as the login and registration screens leave it. */
    public static void logInApp(String[] session, String gender) {
        Context context = RuntimeEnvironment.getApplication();
        PrefsHelper.put(context, "jwt", session[0]);
        PrefsHelper.put(context, "user_id", session[1]);
        PrefsHelper.put(context, "is_login", true);
        PrefsHelper.put(context, "gender_int", "male".equals(gender) ? 1 : 0);
    }

    /** A JSON POST as the app sends it; answers the envelope. */
    public static JsonObject post(String token, String path, String json) {
        Request.Builder request = new Request.Builder().url(get().baseUrl() + path)
                .post(RequestBody.create(MediaType.get("application/json"), json));
        if (token != null) {
            request.header("authorization", token);
        }
        try (okhttp3.Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds (work on other threads posts back to it). */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }
}
