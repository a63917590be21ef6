/*
 * Runs the real ChatRoomActivity under Robolectric against the local backend, then checks what the
 * server stores, charges and pushes. setUp makes a man and a woman and derives their room id the
 * way the profile screen does. It also opens a PubNub client for her that talks to the backend's
 * port and registers an FCM device on her "girlchat_" channel. Each test logs one of them into the
 * app and opens the room through openRoomController, which returns only once the toolbar menu has
 * items; it then drives views and waits with Backend.await. Rows come from the room's
 * ChatRoomAdapter and balances from the server; rows and points are package-visible so sibling
 * tests can reuse them.
 */
package com.prineto.project.talkwoo.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.prineto.project.talkwoo.Backend;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.ChatRoom;
import com.prineto.project.talkwoo.bean.Message;
import com.prineto.project.talkwoo.chatroom.ChatRoomActivity;
import com.prineto.project.talkwoo.chatroom.ChatRoomAdapter;
import com.prineto.project.talkwoo.profile.ProfileFragment;
import com.prineto.project.talkwoo.pubnub.PubNubManager;
import com.prineto.project.talkwoo.quickbilling.QuickBillingFragment;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.enums.PNPushType;
import com.pubnub.api.enums.PNStatusCategory;
import com.pubnub.api.models.consumer.PNStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.pubnub.callbacks.EmptySubscribeCallback;

/** A 1:1 room: text both ways, gifts, quick messages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ChatRoomTest {

    private String[] man;
    private String[] woman;
    private String roomId;
    /**
     * Her side of PubNub, outside the app: used to register her push device and to publish as her
     * app would.
     */
    private PubNub womansClient;
    private static int next;   // each test its own two users

    @Before
    public void setUp() throws Exception {
        Backend.freshProcess();
        man = Backend.newUser(String.format("09690001%02d", next++), "male", "阿明");
        woman = Backend.newUser(String.format("09690001%02d", next++), "female", "小美");
        roomId = ProfileFragment.buildRoomId(man[1], woman[1]);
        // The origin is the backend's local port with TLS off, so her publishes and push
        // registrations reach the test server.
        womansClient = new PubNub(new PNConfiguration().setPublishKey("YOUR_PUBNUB_PUBLISH_KEY")
                .setSubscribeKey("YOUR_PUBNUB_SUBSCRIBE_KEY").setUuid(woman[1])
                .setOrigin("127.0.0.1:" + Backend.get().port()).setSecure(false));
        // her phone's app registered its FCM token on her channel, as SessionManager does
        womansClient.addPushNotificationsOnChannels().pushType(PNPushType.FCM)
                .channels(List.of("girlchat_" + woman[1])).deviceId("device-" + woman[1]).sync();
    }

    @After
    public void tearDown() {
        // Releases the client's connections and threads before the next test builds new users and
        // a new client.
        womansClient.forceDestroy();
    }

    @Test
    public void aTypedMessageIsSentPaidForAndPushedAndTooFewPointsOfferTheTopUp() {
        Backend.logInApp(man, "male");
        ChatRoomActivity room = openRoom(woman[1], "小美");
        TextView input = room.findViewById(R.id.edit_input_text);
        // She never set a rate here, so the 10 in his hint is the rate she starts with; the same
        // 10 is charged below.
        assertTrue(input.getHint().toString().contains("10"));   // her rate, in his hint
        int before = points(man);

        input.setText("");
        room.findViewById(R.id.iv_send_btn).performClick();   // an empty text is not sent
        input.setText("晚安");
        // With text in the input the send button is visible.
        assertEquals(View.VISIBLE, room.findViewById(R.id.iv_send_btn).getVisibility());
        room.findViewById(R.id.iv_send_btn).performClick();
        // Exactly one row appears, which also shows that the earlier click with empty text sent
        // nothing.
        Backend.await("the sent row", () -> rows(room).getData().size() == 1);
        assertEquals("晚安", rows(room).getData().get(0).getMessageBody());
        JsonArray hers = messages(woman);
        assertEquals(1, hers.size());
        assertEquals("晚安", hers.get(0).getAsJsonObject().get("message_body").getAsString());
        // 10 moves from him to her.
        assertEquals(before - 10, points(man));
        assertEquals(10, points(woman));
        List<Map<String, String>> pushes = new java.util.ArrayList<>();   // his app's publish, through PubNub
        // Each round moves whatever takePushes returns into the list, and the condition holds as
        // soon as at least one push has been collected.
        Backend.await("her push", () -> pushes.addAll(Backend.get().takePushes(woman[1])) || !pushes.isEmpty());
        assertEquals("new_message", pushes.get(0).get("push_key"));
        assertEquals(roomId, pushes.get(0).get("room_id"));
        assertTrue(pushes.get(0).get("member_infos").contains(man[1]));

        // Sets him to exactly 5 through a delta, below her rate of 10.
        Backend.get().addPoints(man[1], 5 - points(man));
        input.setText("還在嗎");
        room.findViewById(R.id.iv_send_btn).performClick();
        // The top-up sheet is looked up by tag among the child fragments of the activity's first
        // fragment.
        Backend.await("the quick top-up", () -> room.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentByTag("QuickBillingFragment") instanceof QuickBillingFragment);
        assertEquals("還在嗎", input.getText().toString());   // handed back, unsent
        // Her history still holds one message and his balance is still 5 after the refused send.
        assertEquals(1, messages(woman).size());
        assertEquals(5, points(man));
    }

    @Test
    public void herMessageArrivesInTheOpenRoomAndItsPushOpensTheRoomLater() throws Exception {
        Backend.logInApp(man, "male");
        // Runs the app's start-up subscription before the room opens, so her publish on his
        // channel can reach the open room.
        startAppsSubscription();
        ActivityController<ChatRoomActivity> controller = openRoomController(woman[1], "小美");
        ChatRoomActivity room = controller.get();

        womanSends("你好嗎");
        // The row arrives from outside the activity, so it is awaited instead of asserted at once.
        Backend.await("her row", () -> rows(room).getData().size() == 1);
        assertEquals("你好嗎", rows(room).getData().get(0).getMessageBody());
        assertEquals(woman[1], rows(room).getData().get(0).getFromId());

        controller.pause().stop().destroy();   // he leaves the room: the push shows
        // Hands him the pushes queued for his user, now that no room is in front.
        Backend.deliverPushes(man[1]);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up with the room id as its tag and id 200.
        Notification notification = shadowOf(manager).getNotification(roomId, 200);
        assertNotNull(notification);
        // The content intent may hold a single intent or a stack of them; in both cases the last
        // one is the activity that opens, so that is the one checked.
        List<Intent> intents = shadowOf(notification.contentIntent).getSavedIntents() == null
                ? List.of(shadowOf(notification.contentIntent).getSavedIntent())
                : List.of(shadowOf(notification.contentIntent).getSavedIntents());
        Intent open = intents.get(intents.size() - 1);
        assertEquals(ChatRoomActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(roomId, open.getStringExtra("room_id"));
        // The peer travels as a serialized ChatRoom.Member, as openRoomController also passes it.
        assertEquals(woman[1], ((ChatRoom.Member) open.getSerializableExtra("member")).getUserId());
        // Building the activity from that intent must load the history from the server, which
        // holds her one message.
        ChatRoomActivity reopened = Robolectric.buildActivity(ChatRoomActivity.class, open).setup().visible().get();
        Backend.await("the history", () -> rows(reopened).getData().size() == 1);
    }

    @Test
    public void aGiftFromThePickerShowsInTheRoomAndMovesItsPrice() {
        Backend.logInApp(man, "male");
        ChatRoomActivity room = openRoom(woman[1], "小美");
        int before = points(man);
        // Opens the gift picker; its pager and then its first grid are awaited because they fill
        // in asynchronously.
        Backend.tap(room.findViewById(R.id.iv_gift));
        Backend.await("the gift groups", () -> room.findViewById(R.id.viewPager) != null
                && ((ViewPager) room.findViewById(R.id.viewPager)).getChildCount() > 0);
        ViewPager pages = room.findViewById(R.id.viewPager);
        assertEquals("熱門", pages.getAdapter().getPageTitle(0).toString());
        assertEquals("豪華", pages.getAdapter().getPageTitle(1).toString());
        // The first page, the "熱門" group, is a RecyclerView grid.
        RecyclerView grid = (RecyclerView) pages.getChildAt(0);
        Backend.await("the grid", () -> grid.getChildCount() > 0);
        View rose = grid.getChildAt(0);
        assertEquals("玫瑰", ((TextView) rose.findViewById(R.id.tv_gift_name)).getText().toString());
        Drawable picture = ((ImageView) rose.findViewById(R.id.iv_gift)).getDrawable();
        assertTrue(picture != null && picture.getIntrinsicWidth() > 0);   // its picture, from the app's assets
        // Tapping the rose asks for confirmation in a MaterialDialog, and its positive button
        // sends the gift.
        Backend.tapInside(grid, rose);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        Backend.await("the gift row", () -> rows(room).getData().size() == 1);
        Message gift = rows(room).getData().get(0);
        assertEquals("gift", gift.getType());
        assertEquals("已傳送玫瑰", gift.getMessageBody());
        // The rose costs 10 here, the same price ChatPointsTest sees.
        assertEquals(before - 10, points(man));
        assertEquals(10, points(woman));
        // The server keeps the gift's id in the stored message's gift_metadata.
        assertEquals("gift_rose", messages(woman).get(0).getAsJsonObject().getAsJsonObject("gift_metadata").get("gift_id").getAsString());
    }

    @Test
    public void theConsolesQuickMessagesShowAndOneGoesIntoTheTextToSend() {
        // Sets the remote-config value the room's quick messages come from: a JSON array of two
        // phrases.
        FirebaseRemoteConfig.setConsoleValue("quick_message", "[\"在嗎？\",\"晚安\"]");
        Backend.logInApp(woman, "female");
        ChatRoomActivity room = openRoom(man[1], "阿明");
        RecyclerView quick = room.findViewById(R.id.rv_quick_message);
        // One row for each entry of the array.
        Backend.await("the quick messages", () -> quick.getChildCount() == 2);
        assertEquals("在嗎？", ((TextView) quick.getChildAt(0).findViewById(R.id.tv_quick_message)).getText().toString());
        // Tapping a phrase only copies it into the input; the send click below is what sends it.
        Backend.tapInside(quick, quick.getChildAt(0));
        assertEquals("在嗎？", ((TextView) room.findViewById(R.id.edit_input_text)).getText().toString());
        room.findViewById(R.id.iv_send_btn).performClick();
        Backend.await("the sent row", () -> rows(room).getData().size() == 1);
        assertEquals("在嗎？", messages(man).get(0).getAsJsonObject().get("message_body").getAsString());
        assertEquals(0, points(woman));   // a woman writes for free
    }

    // ---- helpers ----

    /** The room as the list, a profile or a notification opens it, once its peer is loaded. */
    private ChatRoomActivity openRoom(String peer, String title) {
        // Just the activity, for tests that never drive its lifecycle further.
        return openRoomController(peer, title).get();
    }

    private ActivityController<ChatRoomActivity> openRoomController(String peer, String title) {
        // The extras the messages tab also passes: room id, title and the peer as a
        // ChatRoom.Member with null as its second argument.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatRoomActivity.class)
                .putExtra("room_id", roomId).putExtra("room_title", title)
                .putExtra("member", new ChatRoom.Member(peer, null));
        // Returned as a controller so a test can later pause, stop and destroy the room.
        ActivityController<ChatRoomActivity> controller = Robolectric.buildActivity(ChatRoomActivity.class, intent).setup().visible();
        // A toolbar menu with items is taken as the sign that the peer has loaded.
        Backend.await("the peer", () -> controller.get().findViewById(R.id.toolbar) != null
                && ((Toolbar) controller.get().findViewById(R.id.toolbar)).getMenu().size() > 0);
        return controller;
    }

    /** She sends through the server, and her app publishes the room on his channel as it does. */
    private void womanSends(String text) throws Exception {
        // The text is spliced in unescaped, so it must not contain quotes.
        JsonObject sent = Backend.post(woman[0], "v1/chat/addMessage", "{\"room_id\":\"" + roomId + "\",\"receiver_user_id\":\""
                + man[1] + "\",\"message_model\":\"text\",\"message_body\":\"" + text + "\"}");
        // The server's echo becomes a Message, and its room id goes into the ChatRoom that the
        // payload is built from.
        Message message = new Gson().fromJson(sent.get("message_info"), Message.class);
        ChatRoom room = new ChatRoom(message.getRoomId(), "小美", message,
                Collections.singletonList(new ChatRoom.Member(woman[1], null)));
        // Her client publishes on his channel the payload the app's own PubNubManager builds for
        // that room.
        womansClient.publish().channel("girlchat_" + man[1])
                .message(PubNubManager.getInstance().buildPushPayload(room)).sync();
    }

    /** The app's start with a stored session (App.onCreate subscribes and registers for pushes). */
    private void startAppsSubscription() {
        // A one-element array holds the flag because the anonymous listener can only capture
        // effectively final locals.
        boolean[] connected = {false};
        // Added before onCreate so the connected status cannot be missed.
        PubNubManager.getInstance().pubnub.addListener(new EmptySubscribeCallback() {
            @Override
            public void status(@NonNull PubNub pubnub, @NonNull PNStatus status) {
                // The OR keeps the flag true once any connected status has been seen.
                connected[0] |= status.getCategory() == PNStatusCategory.PNConnectedCategory;
            }
        });
        // Calling onCreate again runs the app's start-up path for the session logInApp stored.
        RuntimeEnvironment.getApplication().onCreate();
        // Ready once PubNub has connected and the backend lists his channel among the push
        // channels for this device's FCM token.
        Backend.await("the app's subscription", () -> connected[0]
                && Backend.get().pushChannels(com.google.firebase.messaging.FirebaseMessaging.getInstance()
                .getToken().getResult()).contains("girlchat_" + man[1]));
    }

    /**
     * The room's rows as its adapter's data, independent of which views are laid out.
     */
    static ChatRoomAdapter rows(ChatRoomActivity room) {
        return (ChatRoomAdapter) ((RecyclerView) room.findViewById(R.id.rv_chat)).getAdapter();
    }

    private JsonArray messages(String[] user) {
        // The room's stored history as the server returns it to the given user.
        return Backend.post(user[0], "v1/chat/getMessages", "{\"room_id\":\"" + roomId + "\"}").getAsJsonArray("message_infos");
    }

    static int points(String[] user) {
        // The balance from the server's user record for the id in user[1]; ChatPointsTest reads
        // balances through this too.
        return Backend.get().userInfo(user[1]).get("points").getAsInt();
    }
}
