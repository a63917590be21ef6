/*
 * Drives MainActivity's messages tab against the local backend and compares what it shows with
 * what the server returns. setUp creates a man and a woman and derives their room id as the
 * profile screen does. The first test has her write before he logs in. It then checks his row and
 * the intent that opens the room, and that deleting the room hides it on the server until a new
 * message arrives. The second test gives her the mass-message entry, sends once in mass mode, and
 * checks that the message lands in his room with her and that every room she has is with a man.
 */
package com.prineto.project.talkwoo.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.prineto.project.talkwoo.Backend;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.ChatRoom;
import com.prineto.project.talkwoo.chatroom.ChatRoomActivity;
import com.prineto.project.talkwoo.chatroom.ChatRoomAdapter;
import com.prineto.project.talkwoo.home.messages.MessageAdapter;
import com.prineto.project.talkwoo.main.MainActivity;
import com.prineto.project.talkwoo.profile.ProfileFragment;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The messages tab: the server's rooms, opening one, deleting one, the mass message. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MessagesTest {

    private String[] man;
    private String[] woman;
    private String roomId;
    private static int next;   // each test its own two users

    @Before
    public void setUp() {
        Backend.freshProcess();
        // Suffix from the shared counter, two numbers per test.
        man = Backend.newUser(String.format("09690000%02d", next++), "male", "阿明");
        woman = Backend.newUser(String.format("09690000%02d", next++), "female", "小美");
        roomId = ProfileFragment.buildRoomId(man[1], woman[1]);
    }

    @Test
    public void theTabListsTheRoomsOpensOneAndADeletedRoomStaysGone() {
        // Her message exists before he logs in, so his tab should show one room with one unread
        // message.
        Backend.post(woman[0], "v1/chat/addMessage", "{\"room_id\":\"" + roomId + "\",\"receiver_user_id\":\""
                + man[1] + "\",\"message_model\":\"text\",\"message_body\":\"你好\"}");
        Backend.logInApp(man, "male");
        // Started fresh; the next line switches to the messages tab, item 1 of the bottom
        // navigation.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ((BottomNavigationViewEx) main.findViewById(R.id.bottom_navigation_view)).getBottomNavigationItemView(1).performClick();
        // Waits for both the adapter's data and a laid-out row, since the row's views are read
        // next.
        Backend.await("the room", () -> main.findViewById(R.id.rv_messages) != null
                && ((MessageAdapter) ((RecyclerView) main.findViewById(R.id.rv_messages)).getAdapter()).getData().size() == 1
                && ((RecyclerView) main.findViewById(R.id.rv_messages)).getChildCount() > 0);
        RecyclerView rooms = main.findViewById(R.id.rv_messages);
        MessageAdapter adapter = (MessageAdapter) rooms.getAdapter();
        assertEquals(1, adapter.getData().size());
        View row = rooms.getChildAt(0);
        assertEquals("小美", ((TextView) row.findViewById(R.id.tv_nickname)).getText().toString());
        assertEquals("你好", ((TextView) row.findViewById(R.id.tv_message_body)).getText().toString());
        // The badge counts her one unread message.
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_badge)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_badge).getVisibility());

        // The click only records the started intent, whose extras match what ChatRoomTest's
        // openRoomController passes.
        row.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatRoomActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(roomId, open.getStringExtra("room_id"));
        assertEquals("小美", open.getStringExtra("room_title"));
        assertEquals(woman[1], ((ChatRoom.Member) open.getSerializableExtra("member")).getUserId());

        // A long press asks to delete the room, and the positive button confirms it.
        row.performLongClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        Backend.await("the room's removal", () -> adapter.getData().isEmpty());
        assertEquals(0, rooms(man).size());   // the reload: the server no longer lists it
        // She writes again under the same room id after his deletion.
        Backend.post(woman[0], "v1/chat/addMessage", "{\"room_id\":\"" + roomId + "\",\"receiver_user_id\":\""
                + man[1] + "\",\"message_model\":\"text\",\"message_body\":\"還在嗎\"}");
        JsonArray back = rooms(man);   // a new message brings it back with that message only
        assertEquals("還在嗎", back.get(0).getAsJsonObject().getAsJsonObject("message_info").get("message_body").getAsString());
        // His history holds only the new message, so what came before the deletion stays hidden
        // from him.
        assertEquals(1, Backend.post(man[0], "v1/chat/getMessages", "{\"room_id\":\"" + roomId + "\"}")
                .getAsJsonArray("message_infos").size());
    }

    @Test
    public void theMassMessageEntryOpensTheRoomInMassModeAndSendsToTheOtherGender() {
        // With her mass_message_visibility set to "highlight", the tab is expected to show the
        // mass-message entry, visible and enabled.
        Backend.post(woman[0], "v1/user/updateUserInfo", "{\"mass_message_visibility\":\"highlight\"}");
        Backend.logInApp(woman, "female");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ((BottomNavigationViewEx) main.findViewById(R.id.bottom_navigation_view)).getBottomNavigationItemView(1).performClick();
        Backend.await("the mass-message entry", () -> main.findViewById(R.id.tv_mass_message) != null
                && main.findViewById(R.id.tv_mass_message).getVisibility() == View.VISIBLE
                && main.findViewById(R.id.tv_mass_message).isEnabled());
        main.findViewById(R.id.tv_mass_message).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // Mass mode is opened with an empty room id instead of a real room.
        assertEquals("", open.getStringExtra("room_id"));

        // Robolectric only records the started intent, so the room is built from it by hand.
        ChatRoomActivity room = Robolectric.buildActivity(ChatRoomActivity.class, open).setup().visible().get();
        Backend.await("the room", () -> room.findViewById(R.id.edit_input_text) != null);
        ((TextView) room.findViewById(R.id.edit_input_text)).setText("大家好");
        room.findViewById(R.id.iv_send_btn).performClick();
        Backend.await("the sent row", () -> ((ChatRoomAdapter) ((RecyclerView) room.findViewById(R.id.rv_chat)).getAdapter()).getData().size() == 1);
        assertEquals(View.GONE, room.findViewById(R.id.edit_input_text).getVisibility());   // one mass message a visit

        // Her own copy is stored under the empty room id.
        JsonObject mine = Backend.post(woman[0], "v1/chat/getMessages", "{\"room_id\":\"\"}")
                .getAsJsonArray("message_infos").get(0).getAsJsonObject();
        assertEquals("大家好", mine.get("message_body").getAsString());
        // His copy lands in the ordinary room with her.
        JsonObject his = rooms(man).get(0).getAsJsonObject();
        assertEquals(roomId, his.get("room_id").getAsString());
        assertEquals("大家好", his.getAsJsonObject("message_info").get("message_body").getAsString());
        for (JsonElement r : rooms(woman)) {   // no one of her own gender got it
            String other = r.getAsJsonObject().getAsJsonArray("member_infos").get(0).getAsJsonObject().get("user_id").getAsString();
            assertEquals("male", Backend.get().userInfo(other).get("gender").getAsString());
        }
        // This also makes sure the loop above checked at least one room.
        assertTrue(rooms(woman).size() >= 1);
    }

    /**
     * The user's rooms as the server lists them, asking for page 0 with a count of 30.
     */
    private static JsonArray rooms(String[] user) {
        return Backend.post(user[0], "v1/chat/getChatRooms", "{\"count\":30,\"now_page\":0}").getAsJsonArray("chat_room_infos");
    }
}
