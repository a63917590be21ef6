/*
 * Connects the signed-in user's session to local preferences, PubNub and Firebase messaging.
 * saveLogin writes profile values through PrefsHelper, and subscribeToPubNub builds its channel
 * from the stored user_id, so that id must already be saved. logout releases PubNub, drops the
 * push token and notifications, and erases cache, preferences and the user repository. It then
 * restarts at StartActivity in a fresh task.
 */
package app.common;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessaging;
import com.prineto.project.talkwoo.bean.User;
import com.prineto.project.talkwoo.pubnub.PubNubManager;
import com.prineto.project.talkwoo.start.StartActivity;

import app.user.UserRepository;
import app.pubnub.callbacks.ChatMessageCallback;

import java.util.Collections;
import java.util.concurrent.Executors;

/**
 * Helpers for the user session: saving login data, PubNub subscription and logout.
 */
public class SessionManager {

    public static void saveLogin(final Context context, final User user) {
        PrefsHelper.put(context, "is_login", true);
        // Any gender other than "female" is stored as 1 and "female" as 0. A null gender throws,
        // because equals is called on it.
        PrefsHelper.put(context, "gender_int", !user.getGender().equals("female") ? 1 : 0);
        PrefsHelper.put(context, "nickname", user.getNickname());
        PrefsHelper.put(context, "age", user.getAge());
    }

    public static void subscribeToPubNub(final Context context) {
        PubNubManager pubNubManager = PubNubManager.getInstance();
        // The channel is a fixed prefix plus user_id. The id is read with a String default, so it
        // must have been saved as a String.
        String pubNubChannel = "girlchat_" + (String) PrefsHelper.get(context, "user_id", "");
        // The same one-element channel list is used for both message subscription and push
        // registration.
        pubNubManager.addCallback(pubNubChannel, new ChatMessageCallback());
        pubNubManager.subscribeChannels(Collections.singletonList(pubNubChannel));
        PubNubManager.getInstance().registerPushChannels(Collections.singletonList(pubNubChannel));
    }

    public static void logout(final Context context) {
        // Token deletion runs on a new single-thread executor, so logout goes on without waiting
        // for it.
        PubNubManager.getInstance().release();

        // deleting the FCM registration token
        Executors.newSingleThreadExecutor().execute(() -> FirebaseMessaging.getInstance().deleteToken());

        // clearing all local notifications
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();

        // releasing resources
        MediaFileUtil.clearCacheDir(context);
        // Once the jwt is erased, the API header interceptor sends no authorization header.
        PrefsHelper.clearAll(context);
        UserRepository.reset();

        final Intent intent = new Intent(context, StartActivity.class);
        // NEW_TASK lets a non-activity context start the activity. CLEAR_TASK drops the existing
        // back stack, so Back cannot return into the old session.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

}
