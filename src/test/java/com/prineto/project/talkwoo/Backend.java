package com.prineto.project.talkwoo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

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
            "com.prineto.project.talkwoo.billing.BillingClientLifecycle", "com.prineto.project.talkwoo.pubnub.PubNubManager",
            "com.google.firebase.remoteconfig.FirebaseRemoteConfig"};

    /** Starts the server if needed and forgets the previous test's singletons, as a new process would. */
    public static BackendServer freshProcess() {
        BackendServer server = get();   // first: ApiClient reads its setting when its class loads
        // Each Robolectric sandbox (another SDK or graphics mode) has its own server, but the settings
        // are the JVM's: point them at this sandbox's one again (PubNubManager reads its origin anew).
        System.setProperty("app.upload.url", server.baseUrl());
        System.setProperty("app.pubnub.origin", "127.0.0.1:" + server.port());
        if (com.prineto.project.talkwoo.pubnub.PubNubManager.instance != null) {
            // the previous test's PubNub client stops polling, as its process would have ended
            com.prineto.project.talkwoo.pubnub.PubNubManager.instance.pubnub.forceDestroy();
        }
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
        try {   // what a new process starts without: the receivers of the previous test's screens,
            // FileProvider's roots (each test has its own data directory), and ButterKnife's click
            // debounce, left off when a test ends right after a click
            staticField(androidx.localbroadcastmanager.content.LocalBroadcastManager.class, "mInstance").set(null, null);
            ((java.util.Map<?, ?>) staticField(androidx.core.content.FileProvider.class, "sCache").get(null)).clear();
            staticField(butterknife.internal.DebouncingOnClickListener.class, "enabled").set(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return server;
    }

    private static java.lang.reflect.Field staticField(Class<?> type, String name) throws NoSuchFieldException {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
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

    /**
     * A profile content uploaded as UploadHelper.uploadContentToProfile sends it (type "image/jpeg"
     * or "video/mp4"); answers its content_info.
     */
    public static JsonObject addContent(String token, String type, String title, int points) {
        byte[] bytes = type.startsWith("video") ? new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'}
                : new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9};
        okhttp3.MultipartBody body = new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM)
                .addFormDataPart("content_title", title)
                .addFormDataPart("content_points", Integer.toString(points))
                .addFormDataPart("file", type.startsWith("video") ? "a.mp4" : "a.jpeg", RequestBody.create(MediaType.get(type), bytes))
                .addFormDataPart("thumbnail_file", "t.jpeg", RequestBody.create(MediaType.get("image/jpeg"), new byte[] {(byte) 0xFF, (byte) 0xD8}))
                .build();
        Request request = new Request.Builder().url(get().baseUrl() + "v1/content/addLockMultipartContent")
                .header("authorization", token).post(body).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject().getAsJsonObject("content_info");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Takes the FCM pushes queued for the user from the server and hands each to the app's
     * messaging service, as FCM and the host would on the device.
     */
    public static void deliverPushes(String userId) {
        for (java.util.Map<String, String> data : get().takePushes(userId)) {
            android.os.Bundle bundle = new android.os.Bundle();
            data.forEach(bundle::putString);
            org.robolectric.Robolectric.buildService(app.push.handlers.PushMessagingService.class).create().get()
                    .onMessageReceived(new com.google.firebase.messaging.RemoteMessage(bundle));
        }
    }

    /** A finger's tap on the view at (x, y) in its own coordinates: its touch listeners see it, and it is pressed when it clicks. */
    public static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    public static void tap(View view) {
        tap(view, 1, 1);
    }

    /** A tap on a view inside the list (or window), at the view's middle, the touch coming down from the list. */
    public static void tapInside(View list, View child) {
        int[] outer = new int[2];
        int[] inner = new int[2];
        list.getLocationInWindow(outer);
        child.getLocationInWindow(inner);
        tap(list, inner[0] - outer[0] + child.getWidth() / 2f, inner[1] - outer[1] + child.getHeight() / 2f);
    }

    /** Runs the main looper until the condition holds (work on other threads posts back to it). */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        RuntimeException notYet = null;   // a condition may throw while its data has not come yet
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.getAsBoolean()) {
                    return;
                }
            } catch (RuntimeException e) {
                notYet = e;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what, notYet);
    }
}
