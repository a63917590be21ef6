/*
 * Checks that a chat message published by a second user's PubNub client on the logged-in user's
 * channel reaches the app in two ways: as a local "syncMessage" broadcast and as a push the
 * Backend records. setUp resets the Backend, creates two users, logs only the man into the app,
 * points the woman's own PubNub client at the Backend's local port, and registers a receiver that
 * unwraps each broadcast's ChatRoom into synced. startApp runs the Application's onCreate and
 * blocks until the app's subscription reports connected, recording every received message's
 * channel in channels. The tests publish first and then poll these shared lists with
 * Backend.await.
 */
package com.prineto.project.talkwoo.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prineto.project.talkwoo.Backend;
import com.prineto.project.talkwoo.bean.ChatRoom;
import com.prineto.project.talkwoo.bean.Message;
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
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.pubnub.callbacks.EmptySubscribeCallback;

/** Chat messages over PubNub: another user's client publishes on the app user's channel. */
@RunWith(RobolectricTestRunner.class)
public class ChatRelayTest {

    /**
     * Arrays returned by Backend.newUser; element 1 is used as the user id, both in channel names
     * and as the publisher's uuid.
     */
    private String[] man;
    private String[] woman;
    private PubNub womansClient;
    /**
     * ChatRooms unwrapped from each syncMessage broadcast, in arrival order; the await conditions
     * below read this list.
     */
    private final List<ChatRoom> synced = new ArrayList<>();
    /**
     * The PubNub listener in startApp writes this list from the client's callbacks while the test
     * thread reads it, so it is wrapped as synchronized.
     */
    private final List<String> channels = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() {
        Backend.freshProcess();
        man = Backend.newUser("0968000011", "male", "阿明");
        woman = Backend.newUser("0968000012", "female", "小美");
        // Only the man has an app session; the woman acts only through womansClient.
        Backend.logInApp(man, "male");
        // She publishes under her own user id, over plain HTTP, to the Backend's port, so her
        // publishes go to the Backend rather than to a remote origin.
        womansClient = new PubNub(new PNConfiguration().setPublishKey("YOUR_PUBNUB_PUBLISH_KEY")
                .setSubscribeKey("YOUR_PUBNUB_SUBSCRIBE_KEY").setUuid(woman[1])
                .setOrigin("127.0.0.1:" + Backend.get().port()).setSecure(false));
        // Each syncMessage intent carries a Parceler-wrapped ChatRoom under "chat_room".
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                synced.add(Parcels.unwrap(intent.getParcelableExtra("chat_room")));
            }
        }, new IntentFilter("com.prineto.project.talkwoo.syncMessage"));
    }

    @After
    public void tearDown() {
        // Stops the woman's client after each test so its connections do not outlive the test.
        womansClient.forceDestroy();
    }

    @Test
    public void theOtherUsersMessageReachesTheAppAsASyncBroadcastAndAPush() throws PubNubException {
        startApp();
        // Reads the FCM token synchronously, then polls until the Backend lists the man's chat
        // channel among that device's push channels.
        String device = FirebaseMessaging.getInstance().getToken().getResult();
        Backend.await("the push registration", () -> Backend.get().pushChannels(device).contains("girlchat_" + man[1]));

        Message message = new Message(woman[1], "你好", System.currentTimeMillis(), null);
        message.toId = man[1];
        ChatRoom room = new ChatRoom("room-1", "小美", message, Collections.emptyList());
        // The payload comes from the app's own buildPushPayload, so this single publish carries
        // both the room the subscribed app broadcasts and the data the Backend turns into a push.
        womansClient.publish().channel("girlchat_" + man[1])
                .message(PubNubManager.getInstance().buildPushPayload(room)).sync();

        Backend.await("the sync broadcast", () -> !synced.isEmpty());
        assertEquals("room-1", synced.get(0).getId());
        assertEquals("你好", synced.get(0).getMessage().getMessageBody());
        assertEquals(woman[1], synced.get(0).getMessage().getFromId());
        List<Map<String, String>> pushes = Backend.get().takePushes(man[1]);
        assertEquals("new_message", pushes.get(0).get("push_key"));
        assertEquals("room-1", pushes.get(0).get("room_id"));
        // message_info is a JSON string inside the push data, so it is parsed again to reach
        // message_body.
        assertEquals("你好", JsonParser.parseString(pushes.get(0).get("message_info"))
                .getAsJsonObject().get("message_body").getAsString());
    }

    @Test
    public void onlyNewMessagesOnTheUsersOwnChannelArrive() throws PubNubException {
        // Published before the app subscribes, so this room must never be broadcast.
        publishRoom("girlchat_" + man[1], "before-subscribing");
        startApp();
        // The server timetoken is read after the subscription connects; the later check sent > now
        // shows the counted publish came after it.
        long now = womansClient.time().sync().getTimetoken();
        // Goes to the woman's own channel, which the man's app must not receive.
        publishRoom("girlchat_" + woman[1], "another-channel");
        long sent = publishRoom("girlchat_" + man[1], "after-subscribing");
        assertTrue(sent > now);

        Backend.await("the sync broadcast", () -> !synced.isEmpty());
        // Published only after the first broadcast arrived, which fixes the order: synced and
        // channels must each reach exactly two.
        publishRoom("girlchat_" + man[1], "later");
        Backend.await("the later broadcast", () -> synced.size() == 2 && channels.size() == 2);
        assertEquals("after-subscribing", synced.get(0).getId());
        assertEquals("later", synced.get(1).getId());
        // Exactly two channel entries, both the man's, show that neither the early publish nor the
        // other channel's publish reached the client.
        assertEquals(List.of("girlchat_" + man[1], "girlchat_" + man[1]), channels);
        assertTrue(Backend.get().takePushes(man[1]).isEmpty());   // no FCM payload, no push
    }

    /**
     * The app's start with a stored session (App.onCreate subscribes), until its subscription
     * connects; the channels of the messages its client gets go to {@link #channels}.
     */
    private void startApp() {
        // An array element lets the anonymous listener set the flag; |= keeps it true once a
        // connected status has been seen, whatever statuses follow.
        boolean[] connected = {false};
        // The listener is added before onCreate subscribes, so the connected status cannot be
        // missed.
        PubNubManager.getInstance().pubnub.addListener(new EmptySubscribeCallback() {
            @Override
            public void status(@NonNull PubNub pubnub, @NonNull PNStatus status) {
                connected[0] |= status.getCategory() == PNStatusCategory.PNConnectedCategory;
            }

            @Override
            public void message(@NonNull PubNub pubnub, @NonNull PNMessageResult message) {
                channels.add(message.getChannel());
            }
        });
        // Called directly on the Robolectric application; with the session stored by logInApp it
        // subscribes the app's client.
        RuntimeEnvironment.getApplication().onCreate();
        Backend.await("the app's subscription", () -> connected[0]);
    }

    /**
     * Publishes a minimal {"data":{"room_id":...}} message with no push part and returns its
     * timetoken; the receiving app broadcasts a room that carries only this id.
     */
    private long publishRoom(String channel, String roomId) throws PubNubException {
        JsonObject data = new JsonObject();
        data.addProperty("room_id", roomId);
        JsonObject message = new JsonObject();
        message.add("data", data);
        return womansClient.publish().channel(channel).message(message).sync().getTimetoken();
    }
}
