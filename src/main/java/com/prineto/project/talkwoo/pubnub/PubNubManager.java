/*
 * Wraps one PubNub client for chat. It builds a shared instance on first use, subscribes and
 * unsubscribes channels, and registers the device's Firebase token for push on channels. It also
 * publishes messages, including a push payload built from a ChatRoom. Incoming messages reach
 * message() and are handed to the callback registered under their channel name, while status()
 * reconnects after timeouts or unexpected disconnects. release tears down subscriptions and push
 * registrations and drops the shared instance, so the next getInstance builds a new client.
 */
package com.prineto.project.talkwoo.pubnub;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.PNCallback;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.enums.PNPushEnvironment;
import com.pubnub.api.enums.PNPushType;
import com.pubnub.api.enums.PNStatusCategory;
import com.pubnub.api.models.consumer.PNPublishResult;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.push.PNPushRemoveAllChannelsResult;
import com.pubnub.api.models.consumer.push.payload.PushPayloadHelper;
import com.prineto.project.talkwoo.App;
import com.prineto.project.talkwoo.bean.ChatRoom;
import com.prineto.project.talkwoo.util.LogUtil;

import app.pubnub.callbacks.EmptySubscribeCallback;
import app.common.PrefsHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.threeten.bp.Instant;

public class PubNubManager extends EmptySubscribeCallback {

    /**
     * Holds the channel the user currently has open; it starts empty and becomes null after
     * clearCurrentChannel.
     */
    public static String currentChannel = "";

    public static PubNubManager instance;

    public final PubNub pubnub;

    public static PubNubManager getInstance() {
        // The null check is repeated inside the class lock, so a thread that waited on the lock
        // does not build a second manager.
        if (instance == null) {
            synchronized (PubNubManager.class) {
                if (instance == null) {
                    instance = new PubNubManager();
                }
            }
        }

        return instance;
    }

    public static boolean isCurrentChannel(String key) {
        // equals is called on key, so a null key throws. Once currentChannel has been cleared to
        // null, every non-null key compares false.
        return key.equals(currentChannel);
    }

    public static void setCurrentChannel(String currentChannel) {
        PubNubManager.currentChannel = currentChannel;
    }

    public static void clearCurrentChannel() {
        PubNubManager.currentChannel = null;
    }

    public PubNubManager() {
        // The client's uuid is the stored user_id, or the empty string when none is saved.
        PNConfiguration pnConfiguration = new PNConfiguration()
                .setPublishKey("YOUR_PUBNUB_PUBLISH_KEY")
                .setSubscribeKey("YOUR_PUBNUB_SUBSCRIBE_KEY")
                .setUuid((String) PrefsHelper.get(App.getInstance().getApplicationContext(), "user_id", ""));
        // A setting (system property app.pubnub.origin) points it at another server, reached
        // without TLS, such as a local one.
        String origin = System.getProperty("app.pubnub.origin");
        if (origin != null) {
            pnConfiguration.setOrigin(origin).setSecure(false);
        }
        pubnub = new PubNub(pnConfiguration);
        // Registers this manager as the client's listener, so messages and status events flow
        // through message() and status().
        pubnub.addListener(this);
    }

    /**
     * Keyed by channel name; adding a callback for a key that is already present replaces the
     * earlier callback.
     */
    public Map<String, SubscribeCallback> callbacks = new HashMap<>();

    public void addCallback(String key, SubscribeCallback callback) {
      callbacks.put(key, callback);
    }

    public void release() {
        if (pubnub != null) {
            pubnub.unsubscribeAll();
            // Push cleanup runs later, after Firebase returns the token. If the token request
            // fails, the device's push registrations are left in place.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            if (!task.isSuccessful()) {
                                return;
                            }
                            pubnub.removeAllPushNotificationsFromDeviceWithPushToken()
                                    .deviceId(task.getResult())
                                    .pushType(PNPushType.FCM)
                                    .async(new PNCallback<PNPushRemoveAllChannelsResult>() {
                                        @Override
                                        public void onResponse(PNPushRemoveAllChannelsResult result, PNStatus status) {

                                        }
                                    });
                        }
                    });
        }

        // Cleared right away, before the asynchronous token callback finishes; that callback still
        // uses this manager's client.
        instance = null;
    }

    public void subscribeChannels(List<String> channels) {
        pubnub.subscribe()
                .channels(channels)
                .execute();
    }

    public void registerPushChannels(List<String> channels) {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            LogUtil.e("error happened while getting token from firebase ");
                            return;
                        }

                        // Registers FCM delivery for the given channels on this device token; the
                        // result is only logged.
                        pubnub.addPushNotificationsOnChannels()
                                .pushType(PNPushType.FCM)
                                .channels(channels)
                                .deviceId(task.getResult())
                                .async((result, status) -> {
                                    if (status.isError()) {
                                        LogUtil.e("error happened while registering: " + status);
                                    } else {
                                        LogUtil.d("registration worked!");
                                    }
                                });
                    }
                });
    }

    public void unsubscribeChannels(List<String> channels) {
        pubnub.unsubscribe()
                .channels(channels)
                .execute();
    }

    public void removeCallback(String key) {
       callbacks.remove(key);
    }

    public final Map<String, Object> buildPushPayload(ChatRoom room) {
        PushPayloadHelper pushPayloadHelper = new PushPayloadHelper();

        // Builds the APNs alert text, naming the room: "<room name> sent you a new message!".
        String message = String.format("%s 傳了一則新訊息給您！", room.getName());
        Gson gson = new Gson();
        // Round-trips the room through Gson to get a plain map; numeric fields come back as Double
        // in that map.
        Map<String, Object> data = gson.fromJson(gson.toJson(room), Map.class);

        // The same map, with push_key added, serves as the common data, the FCM data and the APNs
        // custom data.
        data.put("push_key", "new_message");

        pushPayloadHelper.setCommonPayload(Collections.singletonMap("data", data));
        pushPayloadHelper.setFcmPayload(new PushPayloadHelper.FCMPayload()
                .setData(data).setCustom(Collections.singletonMap("time_to_live", 0)));

        PushPayloadHelper.APNSPayload.APS apns = new PushPayloadHelper.APNSPayload.APS()
                .setAlert(message).setSound("default");

        PushPayloadHelper.APNSPayload apnsPayload = new PushPayloadHelper.APNSPayload()
                .setAps(apns).setCustom(new HashMap<String, Object>() {{
                    put("data", data);
                    put("push_key", "new_message");
                }});

        PNPushEnvironment environment = PNPushEnvironment.PRODUCTION;
        // Pushes that share a collapse id replace each other on the device, so a room's newer
        // notice supersedes its older one.
        apnsPayload.setApns2Configurations(Collections.singletonList(new PushPayloadHelper.APNSPayload.APNS2Configuration()
                .setVersion("v2")
                .setExpiration(Instant.now().toString())
                .setCollapseId("meitalk_" + room.getName())
                .setTargets(Collections.singletonList(new PushPayloadHelper.APNSPayload.APNS2Configuration.Target()
                        .setEnvironment(environment)
                        .setTopic("YOUR_APNS_TOPIC")))));

        pushPayloadHelper.setApnsPayload(apnsPayload);
        return pushPayloadHelper.build();
    }

    public void sendPushNotification(ChatRoom room) {
        // Messages flagged as blocked are logged and dropped without publishing.
        if (room.getMessage().isBlock()) {
            LogUtil.d("已被對方封鎖，無法傳送");
            return;
        }

        // The target channel is built from the recipient id; for example, toId 42 gives
        // girlchat_42.
        String channel = String.format("girlchat_%s", room.getMessage().getToId());
        publishMessage(channel, buildPushPayload(room));
    }

    public void publishMessage(String channel, Object message) {
        pubnub.publish()
                .message(message)
                .channel(channel)
                .async(new PNCallback<PNPublishResult>() {
                    @Override
                    public void onResponse(PNPublishResult result, PNStatus status) {
                        // The publish is asynchronous, and failures are only logged, never retried
                        // here.
                        if (status.isError()) {
                            LogUtil.e("error happened while publishing: " + status.toString());
                        } else {
                            LogUtil.d("publish worked! time token: " + result.getTimetoken());
                        }
                    }
                });
    }

    @Override
    public void status(@NonNull PubNub pubnub, @NonNull PNStatus status) {
        LogUtil.d(status.toString());
        PNStatusCategory category = status.getCategory();
        // Only these two categories trigger a reconnect; every other status is just logged.
        if (category == PNStatusCategory.PNTimeoutCategory
                || category == PNStatusCategory.PNUnexpectedDisconnectCategory) {
            pubnub.reconnect();
        }
    }

    @Override
    public void message(@NonNull PubNub pubnub, @NonNull PNMessageResult message) {
        String key = message.getChannel();

        // Messages on channels with no registered callback are ignored.
        if (callbacks.containsKey(key)) {
            callbacks.get(key).message(pubnub, message);
        }
    }
}
