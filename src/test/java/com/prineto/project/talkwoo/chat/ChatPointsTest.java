/*
 * Drives the backend's chat and point-transaction endpoints directly with two fresh users and
 * checks both balances after every step. setUp pins her per-message rate to 15, his balance to 40
 * and hers to 0, so each later figure is a difference from those three. The text-and-gift test
 * walks him down from 40 to 14 and her up from 0 to 25, then checks the stored history, her unread
 * badge and her latest gain. The unlock test raises him to 100 and follows one photo priced at 30.
 * Balances are read through ChatRoomTest.points, which asks the server for the user's record.
 */
package com.prineto.project.talkwoo.chat;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.prineto.project.talkwoo.Backend;
import com.prineto.project.talkwoo.profile.ProfileFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Who pays and who earns for messages, gifts and unlocks, as the server settles them. */
@RunWith(RobolectricTestRunner.class)
public class ChatPointsTest {

    private String[] man;
    private String[] woman;
    private String room;
    /**
     * The counter is formatted as a two-digit suffix and consumed twice per test, once for him and
     * once for her.
     */
    private static int next;   // each test its own two users

    @Before
    public void setUp() {
        Backend.freshProcess();
        man = Backend.newUser(String.format("09690003%02d", next++), "male", "阿明");
        woman = Backend.newUser(String.format("09690003%02d", next++), "female", "小美");
        room = ProfileFragment.buildRoomId(man[1], woman[1]);
        Backend.post(woman[0], "v1/user/updateUserInfo", "{\"message_points_per_time\":15}");
        // addPoints takes a delta, so adding 40 minus the current balance leaves him at exactly 40
        // whatever he started with; the next line brings her to 0 the same way.
        Backend.get().addPoints(man[1], 40 - ChatRoomTest.points(man));
        Backend.get().addPoints(woman[1], -ChatRoomTest.points(woman));
    }

    @Test
    public void aManPaysHerRateAndGiftsAWomanWritesFreeAndTooFewPointsSendNothing() {
        // His first text at her rate: 40 - 15 = 25 for him and 0 + 15 = 15 for her, and the echoed
        // message carries the rate that was charged.
        JsonObject sent = send(man, woman, "\"message_model\":\"text\",\"message_body\":\"嗨\"");
        assertEquals(15, sent.getAsJsonObject("message_info").get("message_points_per_time").getAsInt());
        assertEquals(25, ChatRoomTest.points(man));
        assertEquals(15, ChatRoomTest.points(woman));
        send(woman, man, "\"message_model\":\"text\",\"message_body\":\"你好\"");   // free, earns nothing
        assertEquals(15, ChatRoomTest.points(woman));
        assertEquals(25, ChatRoomTest.points(man));
        // The rose moves 10 points: 25 - 10 = 15 for him and 15 + 10 = 25 for her.
        send(man, woman, "\"message_model\":\"gift\",\"message_body\":\"已傳送玫瑰\",\"gift_id\":\"gift_rose\"");
        assertEquals(15, ChatRoomTest.points(man));   // the gift's price, not her rate
        assertEquals(25, ChatRoomTest.points(woman));

        // With 15 left he is refused the heart with result "1002", so it costs more than 15, and
        // neither balance moves.
        assertEquals("1002", send(man, woman, "\"message_model\":\"gift\",\"message_body\":\"已傳送愛心\",\"gift_id\":\"gift_heart\"")
                .get("result").getAsString());
        // 15 - 1 = 14 is one below her rate of 15, so the next text gets the same refusal and he
        // keeps 14.
        Backend.get().addPoints(man[1], -1);
        assertEquals("1002", send(man, woman, "\"message_model\":\"text\",\"message_body\":\"在嗎\"").get("result").getAsString());
        assertEquals(14, ChatRoomTest.points(man));
        assertEquals(3, Backend.post(woman[0], "v1/chat/getMessages", "{\"room_id\":\"" + room + "\"}")
                .getAsJsonArray("message_infos").size());   // the refused ones were never sent
        assertEquals(2, Backend.post(woman[0], "v1/chat/getChatRooms", "{}").getAsJsonArray("chat_room_infos")
                .get(0).getAsJsonObject().get("room_badge").getAsInt());   // his text and gift, unread
        // Only her transactions of the "gain" type are requested, and only the first of them is
        // checked.
        JsonObject gain = Backend.post(woman[0], "v1/point_transaction/getPointTransactions",
                "{\"point_transaction_type\":\"gain\"}").getAsJsonArray("point_transactions").get(0).getAsJsonObject();
        assertEquals(10, gain.get("amount").getAsInt());   // the latest first: the rose
    }

    @Test
    public void aPaidMediaCostsItsReceiverOnceAndNoOneElseMayUnlockIt() {
        Backend.get().addPoints(man[1], 60);   // 100
        // She sends a photo priced at 30 to him; the id in the reply is the one the unlock names.
        String id = upload(woman, man, 30).getAsJsonObject("message_info").get("message_id").getAsString();
        assertEquals(0, ChatRoomTest.points(woman));   // sending it costs her nothing
        JsonObject unlock = Backend.post(man[0], "v1/point_transaction/unLockMessage",
                "{\"message_id\":\"" + id + "\",\"message_amount\":\"30\"}");
        // The unlock reply returns his new balance: 100 - 30 = 70, and the 30 goes to her.
        assertEquals(70, unlock.get("points").getAsInt());
        assertEquals(30, ChatRoomTest.points(woman));
        // A second unlock of the same message by him is expected to leave both balances as they
        // were.
        Backend.post(man[0], "v1/point_transaction/unLockMessage", "{\"message_id\":\"" + id + "\",\"message_amount\":\"30\"}");
        assertEquals(70, ChatRoomTest.points(man));   // once
        // She sent the message, so her own unlock attempt gets result "1000" instead.
        assertEquals("1000", Backend.post(woman[0], "v1/point_transaction/unLockMessage",
                "{\"message_id\":\"" + id + "\",\"message_amount\":\"30\"}").get("result").getAsString());
        // From his side the message's content_metadata now reports is_lock 0.
        assertEquals(0, Backend.post(man[0], "v1/chat/getMessages", "{\"room_id\":\"" + room + "\"}")
                .getAsJsonArray("message_infos").get(0).getAsJsonObject().getAsJsonObject("content_metadata").get("is_lock").getAsInt());
    }

    /** A photo as UploadHelper.sendContentToChatRoom uploads it, priced. */
    private JsonObject upload(String[] from, String[] to, int price) {
        // A two-byte body typed as image/jpeg serves as both the file part and the thumbnail part.
        okhttp3.RequestBody jpeg = okhttp3.RequestBody.create(okhttp3.MediaType.get("image/jpeg"), new byte[] {(byte) 0xFF, (byte) 0xD8});
        // Carries the same fields as the JSON messages plus the price in "points" and the two file
        // parts; the rate of 15 goes along, but the checks above show nothing charged to her for
        // sending.
        okhttp3.MultipartBody body = new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM)
                .addFormDataPart("room_id", room).addFormDataPart("receiver_user_id", to[1])
                .addFormDataPart("message_model", "content").addFormDataPart("message_body", "已傳送照片")
                .addFormDataPart("message_points_per_time", "15").addFormDataPart("points", String.valueOf(price))
                .addFormDataPart("file", "1.jpg", jpeg).addFormDataPart("thumbnail_file", "2.jpeg", jpeg).build();
        // Built by hand because Backend.post sends a JSON body; the sender's token from from[0]
        // goes in the authorization header.
        okhttp3.Request request = new okhttp3.Request.Builder().url(Backend.get().baseUrl() + "v1/chat/addMessage")
                .header("authorization", from[0]).post(body).build();
        // try-with-resources closes the response, and an IOException becomes an AssertionError so
        // the test fails without declaring a checked exception.
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request).execute()) {
            return com.google.gson.JsonParser.parseString(response.body().string()).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The fields string is spliced in raw after the room and receiver members, so it must be
     * comma-separated JSON members without braces, with any quotes already escaped.
     */
    private JsonObject send(String[] from, String[] to, String fields) {
        return Backend.post(from[0], "v1/chat/addMessage", "{\"room_id\":\"" + room + "\",\"receiver_user_id\":\"" + to[1] + "\"," + fields + "}");
    }
}
