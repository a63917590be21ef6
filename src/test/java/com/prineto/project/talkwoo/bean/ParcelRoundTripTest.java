/*
 * Checks that Message and ChatRoom survive Parcels.wrap, a real Parcel and Parcels.unwrap with
 * every field intact. A Message parsed by Gson from MESSAGE goes through roundTrip both alone and
 * inside a ChatRoom with one member. assertFieldsEqual then compares original and copy field by
 * field, walking into nested app beans and lists.
 */
package com.prineto.project.talkwoo.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

/** Beans go through Parcels.wrap, their $$Parcelable class and a real Parcel, and come back whole. */
@RunWith(RobolectricTestRunner.class)
public class ParcelRoundTripTest {

    /**
     * Includes nested content_metadata and gift_metadata objects and a numeric array, so the round
     * trip covers more than flat fields.
     */
    private static final String MESSAGE = "{\"message_id\":\"m1\",\"message_body\":\"嗨\","
            + "\"message_points_per_time\":30,\"message_model\":\"gift\",\"room_id\":\"r1\","
            + "\"sender_user_id\":\"u1\",\"receiver_user_id\":\"u2\",\"is_blocked\":1,"
            + "\"content_metadata\":{\"user_id\":\"u1\",\"content_id\":\"c1\",\"content_type\":\"video\","
            + "\"content_url\":\"http://x/v.mp4\",\"content_points\":50,\"seconds\":12,\"is_lock\":1},"
            + "\"gift_metadata\":{\"gift_id\":\"g1\",\"gift_name\":\"玫瑰\",\"gift_points\":10,"
            + "\"background_rgba\":[255,0,0,128]}}";

    /**
     * Writes the wrapper, then rewinds the Parcel to 0 before reading, because writing leaves the
     * position at the end. It reads with this class's loader so the wrapper class resolves,
     * recycles the Parcel and unwraps the bean.
     */
    @SuppressWarnings("unchecked")
    private static <T> T roundTrip(T bean) {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(Parcels.wrap(bean), 0);
        parcel.setDataPosition(0);
        Parcelable back = parcel.readParcelable(ParcelRoundTripTest.class.getClassLoader());
        parcel.recycle();
        return (T) Parcels.unwrap(back);
    }

    @Test
    public void messageWithContentAndGiftComesBackFieldByField() {
        Message message = new Gson().fromJson(MESSAGE, Message.class);
        // timestamp is set by hand because the JSON has no such key.
        message.timestamp = 1700000000123L;

        Message back = roundTrip(message);

        // The copy must be a distinct object, so matching fields come through the Parcel and not
        // from sharing the same instance.
        assertNotSame(message, back);
        assertFieldsEqual(message, back);
    }

    @Test
    public void chatRoomWithMembersAndMessageComesBackFieldByField() {
        ArrayList<ChatRoom.Member> members = new ArrayList<>();
        members.add(new ChatRoom.Member("u2", "http://x/u2.jpg"));
        ChatRoom room = new ChatRoom("r1", "聊天室", new Gson().fromJson(MESSAGE, Message.class), members);
        room.badge = 3;

        ChatRoom back = roundTrip(room);

        assertFieldsEqual(room, back);
    }

    /** Compares every instance field, descending into the app's own beans. */
    private static void assertFieldsEqual(Object expected, Object actual) {
        // Null and any class outside com.prineto. are compared by their String.valueOf forms; only
        // app beans are walked field by field.
        if (expected == null || !expected.getClass().getName().startsWith("com.prineto.")) {
            assertEquals(String.valueOf(expected), String.valueOf(actual));
            return;
        }
        assertEquals(expected.getClass(), actual.getClass());
        // Climbs each class up to Object so that inherited fields are compared too; static fields
        // are skipped because they belong to no single object.
        for (Class<?> c = expected.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) continue;
                field.setAccessible(true);
                try {
                    Object e = field.get(expected);
                    Object a = field.get(actual);
                    // Iterables are copied into lists, compared by size, then compared pair by
                    // pair recursively; ChatRoom's member list, for example, must come back with
                    // one equal member.
                    if (e instanceof Iterable) {
                        ArrayList<Object> el = new ArrayList<>(), al = new ArrayList<>();
                        ((Iterable<?>) e).forEach(el::add);
                        ((Iterable<?>) a).forEach(al::add);
                        assertEquals(field.getName(), el.size(), al.size());
                        for (int i = 0; i < el.size(); i++) assertFieldsEqual(el.get(i), al.get(i));
                    } else {
                        assertFieldsEqual(e, a);
                    }
                } catch (IllegalAccessException ex) {
                    // A reflection failure becomes an AssertionError, so the test reports a
                    // failure.
                    throw new AssertionError(ex);
                }
            }
        }
    }
}
