// The backend replacement: the app's server can't be had here, so this small server stands in for
// the parts the app calls. It is written from the app's callers, not from the real server.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * chat/…: app/chat/ChatRepositoryImpl (the room list of MessageFragment through
 * app/chat/viewmodel/ChatViewModel; the room of ChatRoomFragment through app/media/ui/ChatViewModel)
 * and the multipart uploads of UploadHelper (photos, videos, voice), plus
 * point_transaction/unLockMessage (PointsRepository.unlockMessage, MessageGalleryActivity).
 *
 * <p>A room holds two users; its id is the one ProfileFragment.buildRoomId makes (MD5 of the two
 * user ids sorted and joined by "_"), so a room opened from a profile and one opened from the list
 * are the same. Messages are bean/Message (message_model text, gift or content; a content message
 * carries content_metadata, bean/Content, whose content_type "audio/aac" makes it a voice message).
 *
 * <p>Points: a man (gender "male") writing to a woman pays her message_points_per_time for each
 * message (text, photo, video or voice), and she gets them; a gift costs its catalogue price, paid
 * to the receiver; a paid media (content_points, the price a woman sets) costs its receiver that
 * price when he unlocks it, paid to the sender. Too few points: {@link Codes#POINTS_NOT_ENOUGH}.
 * Each movement is recorded with {@link PointModule#record}.
 *
 * <p>Delivery: for a 1:1 message the sender's app publishes the room on the receiver's PubNub
 * channel with its FCM payload (ChatRoomFragment.setMessage and UploadResultHandler through
 * PubNubManager.sendPushNotification), which the relay also turns into the receiver's push; the
 * server adds nothing. For a mass message the app publishes nothing, so the server publishes each
 * receiver's room in that same shape ({@link #publishRoom}).
 */
final class ChatModule {

    static final List<String> MODELS = Arrays.asList("text", "gift", "content");

    /** A 1:1 room: its two users and their messages, oldest first. */
    static final class Room {
        final String id;
        final String userA;
        final String userB;
        final List<JsonObject> messages = new ArrayList<>();
        /** user_id → messages not read yet (room_badge). */
        final Map<String, Integer> unread = new HashMap<>();
        /** user_id → how many of the first messages that user deleted (chat/deleteChatRoom). */
        final Map<String, Integer> deletedUpTo = new HashMap<>();
        /** Paid media messages their receiver unlocked. */
        final Set<String> unlocked = new HashSet<>();

        Room(String id, String userA, String userB) {
            this.id = id;
            this.userA = userA;
            this.userB = userB;
        }

        boolean hasMember(String userId) {
            return userA.equals(userId) || userB.equals(userId);
        }

        String other(String userId) {
            return userA.equals(userId) ? userB : userA;
        }
    }

    private final BackendServer server;
    private final Store store;
    private final GiftModule gifts;

    ChatModule(BackendServer server) {
        this.server = server;
        this.store = server.store;
        this.gifts = new GiftModule(server);
    }

    void register() {
        server.route("chat/getChatRooms", this::getChatRooms);
        server.route("chat/getMessages", this::getMessages);
        server.route("chat/addMessage", this::addMessage);
        server.route("chat/addMassMessage", this::addMassMessage);
        server.route("chat/readMessages", this::readMessages);
        server.route("chat/deleteChatRoom", this::deleteChatRoom);
        server.route("point_transaction/unLockMessage", this::unlockMessage);
    }

    /** ProfileFragment.buildRoomId: MD5 (hex) of the two ids sorted and joined by "_". */
    static String roomId(String userId1, String userId2) {
        List<String> ids = new ArrayList<>(Arrays.asList(userId1, userId2));
        Collections.sort(ids);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((ids.get(0) + "_" + ids.get(1)).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- the room list and a room's messages ----

    /**
     * GET ?count=30&now_page=… Answers a page of {chat_room_infos: [bean/ChatRoom…], has_more}: the
     * caller's rooms with a message left to show, the latest message first; room_name and
     * member_infos are the other user's, message_info the last message, room_badge the unread count.
     */
    private JsonObject getChatRooms(Request r) throws Refusal {
        List<Room> rooms = new ArrayList<>();
        for (Room room : store.chatRooms.values()) {
            if (room.hasMember(r.userId) && !visible(room, r.userId).isEmpty()) {
                rooms.add(room);
            }
        }
        rooms.sort((a, b) -> Long.compare(number(last(b, r.userId)), number(last(a, r.userId))));
        List<JsonObject> out = new ArrayList<>();
        for (Room room : rooms) {
            Store.UserRecord other = store.users.get(room.other(r.userId));
            out.add(roomView(room, other, view(room, last(room, r.userId), r.userId), room.unread.getOrDefault(r.userId, 0)));
        }
        return r.page(out, "chat_room_infos");
    }

    /**
     * GET ?room_id=… Answers {message_infos: [bean/Message…]}, newest first (ChatViewModel reverses
     * them). Room "" is the mass-message room: the caller's own mass messages. A room with no
     * message yet (opened from a profile) has none.
     */
    private JsonObject getMessages(Request r) throws Refusal {
        String roomId = r.string("room_id");
        if (roomId == null) {
            throw Refusal.badParameter("room_id");
        }
        JsonArray list = new JsonArray();
        if (roomId.isEmpty()) {
            for (JsonObject m : store.massMessages.getOrDefault(r.userId, new ArrayList<>())) {
                list.add(m.deepCopy());
            }
        } else {
            Room room = store.chatRooms.get(roomId);
            if (room != null && !room.hasMember(r.userId)) {
                throw Refusal.badParameter("room_id");
            }
            if (room != null) {
                for (JsonObject m : visible(room, r.userId)) {
                    list.add(view(room, m, r.userId));
                }
            }
        }
        JsonArray newestFirst = new JsonArray();
        for (int i = list.size() - 1; i >= 0; i--) {
            newestFirst.add(list.get(i));
        }
        JsonObject out = new JsonObject();
        out.add("message_infos", newestFirst);
        return out;
    }

    /**
     * GET ?room_id=… (ChatViewModel.enterRoom, on entering a room and on each new message): all
     * read. The mass-message room "" has nothing to read.
     */
    private JsonObject readMessages(Request r) throws Refusal {
        Room room = store.chatRooms.get(String.valueOf(r.string("room_id")));
        if (room != null && room.hasMember(r.userId)) {
            room.unread.put(r.userId, 0);
        }
        return null;
    }

    /**
     * POST JSON {room_id}: the room leaves the caller's list with the messages so far; a later
     * message brings it back with that message only. The other user keeps it.
     */
    private JsonObject deleteChatRoom(Request r) throws Refusal {
        Room room = store.chatRooms.get(r.requireString("room_id"));
        if (room == null || !room.hasMember(r.userId)) {
            throw Refusal.badParameter("room_id");
        }
        room.deletedUpTo.put(r.userId, room.messages.size());
        room.unread.put(r.userId, 0);
        return null;
    }

    // ---- sending ----

    /**
     * POST {room_id, receiver_user_id, message_model, message_body, …}: JSON from
     * ChatRepositoryImpl for a text (message_points_per_time) or a gift (gift_id); multipart from
     * UploadHelper for a content message (files "file" and "thumbnail_file"; points: the price,
     * seconds: a voice clip's length). Answers {message_info}: the message as the sender sees it.
     */
    private JsonObject addMessage(Request r) throws Refusal {
        Store.UserRecord sender = server.self(r);
        Store.UserRecord receiver = store.users.get(r.requireString("receiver_user_id"));
        if (receiver == null || receiver.id.equals(sender.id)) {
            throw new Refusal(Codes.NO_SUCH_USER, "找不到此用戶");
        }
        String roomId = roomId(sender.id, receiver.id);
        if (!roomId.equals(r.requireString("room_id"))) {
            throw Refusal.badParameter("room_id");
        }
        JsonObject message = newMessage(r, sender);
        boolean blocked = store.blockedBetween(sender.id, receiver.id);
        int cost = blocked ? 0 : cost(sender, receiver, message);
        if (sender.getInt("points") < cost) {
            throw new Refusal(Codes.POINTS_NOT_ENOUGH, "點數不足");
        }
        addFiles(r, message);
        Room room = deliver(message, roomId, sender, receiver, blocked, cost);
        JsonObject out = new JsonObject();
        out.add("message_info", view(room, message, sender.id));
        return out;
    }

    /**
     * POST {message_model, message_body} (JSON, ChatRepositoryImpl.getMessage) or the multipart of
     * UploadHelper with room_id "": one message to each user of the other gender (not blocked
     * either way), into their 1:1 rooms, published on their channels; paid as that many 1:1
     * messages, all or none. The sender's copy goes to room "" (getMessages). Answers
     * {message_info}: that copy.
     */
    private JsonObject addMassMessage(Request r) throws Refusal {
        Store.UserRecord sender = server.self(r);
        String gender = sender.getString("gender");
        JsonObject message = newMessage(r, sender);
        List<Store.UserRecord> receivers = new ArrayList<>();
        int total = 0;
        for (Store.UserRecord u : store.users.values()) {
            String g = u.getString("gender");
            if (g != null && !g.equals(gender) && !u.id.equals(sender.id) && !store.blockedBetween(sender.id, u.id)) {
                receivers.add(u);
                total += cost(sender, u, message);
            }
        }
        if (sender.getInt("points") < total) {
            throw new Refusal(Codes.POINTS_NOT_ENOUGH, "點數不足");
        }
        addFiles(r, message);
        for (Store.UserRecord receiver : receivers) {
            JsonObject copy = message.deepCopy();
            copy.addProperty("message_id", newMessageId());
            Room room = deliver(copy, roomId(sender.id, receiver.id), sender, receiver, false, cost(sender, receiver, copy));
            publishRoom(room, copy, sender, receiver);
        }
        message.addProperty("room_id", "");
        message.addProperty("receiver_user_id", "");
        store.massMessages.computeIfAbsent(sender.id, k -> new ArrayList<>()).add(message);
        JsonObject out = new JsonObject();
        out.add("message_info", message.deepCopy());
        return out;
    }

    /** A new message of the sender from the request's fields (files come after the points check). */
    private JsonObject newMessage(Request r, Store.UserRecord sender) throws Refusal {
        String model = r.requireString("message_model");
        if (!MODELS.contains(model)) {
            throw Refusal.badParameter("message_model");
        }
        JsonObject m = new JsonObject();
        m.addProperty("message_id", newMessageId());
        m.addProperty("message_body", model.equals("text") ? r.requireString("message_body") : r.string("message_body"));
        m.addProperty("message_model", model);
        m.addProperty("timestamp", store.clock.millis());
        m.addProperty("sender_user_id", sender.id);
        m.addProperty("is_blocked", 0);
        if (model.equals("gift")) {
            m.add("gift_metadata", gifts.gift(r.requireString("gift_id")));
        } else if (model.equals("content")) {
            if (r.file("file") == null) {
                throw Refusal.badParameter("file");
            }
            JsonObject content = new JsonObject();
            content.addProperty("user_id", sender.id);
            content.addProperty("nickname", sender.getString("nickname"));
            content.addProperty("content_type", r.file("file").contentType);
            int price = r.has("points") ? r.requireInt("points") : 0;
            if (price < 0) {
                throw Refusal.badParameter("points");
            }
            content.addProperty("content_points", price);
            if (r.has("seconds")) {
                content.addProperty("seconds", r.requireLong("seconds"));
            }
            m.add("content_metadata", content);
        }
        return m;
    }

    /** Keeps a content message's files and puts their addresses in its content_metadata. */
    private void addFiles(Request r, JsonObject message) {
        if (!message.has("content_metadata")) {
            return;
        }
        JsonObject content = message.getAsJsonObject("content_metadata");
        content.addProperty("content_id", message.get("message_id").getAsString());
        content.addProperty("content_url", server.fileUrl(keep(r.file("file"))));
        if (r.file("thumbnail_file") != null) {
            content.addProperty("content_thumbnail_url", server.fileUrl(keep(r.file("thumbnail_file"))));
        }
    }

    private String keep(Request.Upload file) {
        String name = file.fileName;
        String extension = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "bin";
        return store.storeFile(extension, file.contentType, file.bytes);
    }

    /**
     * What the sender pays for the message: a gift its price; any other message, from a man to a
     * woman, her message_points_per_time.
     */
    private static int cost(Store.UserRecord sender, Store.UserRecord receiver, JsonObject message) {
        if (message.has("gift_metadata")) {
            return message.getAsJsonObject("gift_metadata").get("gift_points").getAsInt();
        }
        return "male".equals(sender.getString("gender")) && "female".equals(receiver.getString("gender"))
                ? receiver.getInt("message_points_per_time") : 0;
    }

    /**
     * Puts the message in the room (made on first use) and moves its points. A message between
     * users who block each other is kept for the sender only (is_blocked 1) and costs nothing.
     */
    private Room deliver(JsonObject message, String roomId, Store.UserRecord sender, Store.UserRecord receiver,
                         boolean blocked, int cost) throws Refusal {
        Room room = store.chatRooms.computeIfAbsent(roomId, id -> new Room(id, sender.id, receiver.id));
        message.addProperty("room_id", roomId);
        message.addProperty("receiver_user_id", receiver.id);
        // the rate the app compares with the receiver's profile before the next message
        message.addProperty("message_points_per_time", receiver.getInt("message_points_per_time"));
        message.addProperty("is_blocked", blocked ? 1 : 0);
        room.messages.add(message);
        store.roomOfMessage.put(message.get("message_id").getAsString(), room);
        if (!blocked) {
            room.unread.merge(receiver.id, 1, Integer::sum);
            movePoints(store, sender, receiver, cost, message.has("gift_metadata") ? "gift" : "message",
                    message.get("message_id").getAsString());
            if (message.has("gift_metadata")) {
                sender.addToInt("sent_gift_count", 1);
                receiver.addToInt("gift_count", 1);
            }
        }
        return room;
    }

    /**
     * Publishes the room on the receiver's channel (girlchat_<user_id>) as
     * PubNubManager.buildPushPayload does: "data" for ChatMessageCallback, "pn_gcm" for the push
     * (push_key new_message, as MessageNotifier reads it) to the receiver's registered devices.
     */
    private void publishRoom(Room room, JsonObject message, Store.UserRecord sender, Store.UserRecord receiver) {
        JsonObject data = roomView(room, sender, view(room, message, receiver.id), 0);
        data.addProperty("push_key", "new_message");
        JsonObject fcm = new JsonObject();
        fcm.add("data", data);
        JsonObject payload = new JsonObject();
        payload.add("data", data);
        payload.add("pn_gcm", fcm);
        server.pubNub.publish("girlchat_" + receiver.id, payload, sender.id);
    }

    // ---- unlocking a paid media ----

    /**
     * POST JSON {message_id, message_amount}: the receiver of a paid media message pays its price
     * (content_points) to its sender, once; an unlocked one costs nothing again. Answers {points}:
     * the caller's balance.
     */
    private JsonObject unlockMessage(Request r) throws Refusal {
        String messageId = r.requireString("message_id");
        Room room = store.roomOfMessage.get(messageId);
        JsonObject message = room == null ? null : find(room, messageId);
        if (message == null || !r.userId.equals(message.get("receiver_user_id").getAsString())
                || !message.has("content_metadata")) {
            throw Refusal.badParameter("message_id");
        }
        Store.UserRecord self = server.self(r);
        if (!room.unlocked.contains(messageId)) {
            int price = message.getAsJsonObject("content_metadata").get("content_points").getAsInt();
            movePoints(store, self, store.users.get(message.get("sender_user_id").getAsString()), price, "unlock", messageId);
            room.unlocked.add(messageId);
        }
        JsonObject out = new JsonObject();
        out.addProperty("points", self.getInt("points"));
        return out;
    }

    /**
     * Moves points from one user to another (none: nothing), recorded for both as
     * "send_<kind>" / "receive_<kind>"; too few: {@link Codes#POINTS_NOT_ENOUGH}.
     */
    static void movePoints(Store store, Store.UserRecord from, Store.UserRecord to, int points, String kind, String refId)
            throws Refusal {
        if (points <= 0) {
            return;
        }
        if (from.getInt("points") < points) {
            throw new Refusal(Codes.POINTS_NOT_ENOUGH, "點數不足");
        }
        from.addToInt("points", -points);
        from.addToInt("sent_points", points);
        to.addToInt("points", points);
        to.addToInt("received_points", points);
        PointModule.record(store, from.id, "send_" + kind, -points, refId);
        PointModule.record(store, to.id, "receive_" + kind, points, refId);
    }

    // ---- views ----

    /** The messages the user sees: not deleted by them, and to a receiver none that was blocked. */
    private static List<JsonObject> visible(Room room, String userId) {
        List<JsonObject> out = new ArrayList<>();
        for (int i = room.deletedUpTo.getOrDefault(userId, 0); i < room.messages.size(); i++) {
            JsonObject m = room.messages.get(i);
            if (m.get("is_blocked").getAsInt() == 0 || m.get("sender_user_id").getAsString().equals(userId)) {
                out.add(m);
            }
        }
        return out;
    }

    private static JsonObject last(Room room, String userId) {
        List<JsonObject> visible = visible(room, userId);
        return visible.get(visible.size() - 1);
    }

    /** The message as the user sees it: a paid media is locked (is_lock 1) to its receiver until unlocked. */
    private static JsonObject view(Room room, JsonObject message, String userId) {
        JsonObject out = message.deepCopy();
        if (out.has("content_metadata")) {
            JsonObject content = out.getAsJsonObject("content_metadata");
            boolean locked = userId.equals(out.get("receiver_user_id").getAsString())
                    && content.get("content_points").getAsInt() > 0
                    && !room.unlocked.contains(out.get("message_id").getAsString());
            content.addProperty("is_lock", locked ? 1 : 0);
        }
        return out;
    }

    /** bean/ChatRoom as the viewer sees it: named after the other user, who is its one member. */
    private static JsonObject roomView(Room room, Store.UserRecord other, JsonObject message, int badge) {
        JsonObject member = new JsonObject();
        member.addProperty("user_id", other.id);
        member.addProperty("profile_picture_thumbnail", other.getString("profile_picture_thumbnail"));
        JsonArray members = new JsonArray();
        members.add(member);
        JsonObject out = new JsonObject();
        out.addProperty("room_id", room.id);
        out.addProperty("room_name", other.getString("nickname"));
        out.add("message_info", message);
        out.add("member_infos", members);
        out.addProperty("room_badge", badge);
        return out;
    }

    private static JsonObject find(Room room, String messageId) {
        for (JsonObject m : room.messages) {
            if (m.get("message_id").getAsString().equals(messageId)) {
                return m;
            }
        }
        return null;
    }

    private String newMessageId() {
        return "msg-" + (store.nextMessageNumber++);
    }

    /** The message's number, for ordering (message_id "msg-N"). */
    private static long number(JsonObject message) {
        return Long.parseLong(message.get("message_id").getAsString().substring(4));
    }
}
