/*
 * Exercises media messages in a chat room under Robolectric on a fixed 360×640 dp screen, with
 * native graphics so a bitmap compresses to real JPEG bytes. Each test starts a fresh backend
 * process with a new man and woman and their shared room id, logs one of them in, and opens
 * ChatRoomActivity through roomController, which waits until the peer has loaded. A photo goes
 * through takePhoto (camera item, capture result, preview apply), then the price dialog and the
 * upload, until the server's row replaces the placeholder. The other user's phone is played by
 * starting a fresh process and logging that user in. Results are checked against the room's
 * adapter rows, the server's messages, downloaded file bytes, points and notifications.
 */
package com.prineto.project.talkwoo.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.prineto.project.talkwoo.Backend;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.ChatRoom;
import com.prineto.project.talkwoo.bean.Message;
import com.prineto.project.talkwoo.chatroom.AudioRecordFragment;
import com.prineto.project.talkwoo.chatroom.ChatRoomActivity;
import com.prineto.project.talkwoo.chatroom.messagegallery.MessageGalleryActivity;
import com.prineto.project.talkwoo.profile.ProfileFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;

import app.media.ui.PointsSelectorDialog;

/** Media messages: a priced photo from the camera and its unlock, a voice clip, one left mid-recording, a refused upload. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // real JPEG bytes from the camera's bitmap
public class ChatMediaTest {

    /**
     * Each session holds the token at index 0 and the user id at index 1.
     */
    private String[] man;
    private String[] woman;
    private String roomId;
    /**
     * Static so the count carries across tests, since JUnit makes a new instance for each. The
     * first test gets 0969000200 and 0969000201, the next 02 and 03.
     */
    private static int next;   // each test its own two users

    @Before
    public void setUp() {
        Backend.freshProcess();
        man = Backend.newUser(String.format("09690002%02d", next++), "male", "阿明");
        woman = Backend.newUser(String.format("09690002%02d", next++), "female", "小美");
        // Built with his id first by ProfileFragment.buildRoomId, the same id the room intent and
        // the getMessages requests use.
        roomId = ProfileFragment.buildRoomId(man[1], woman[1]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
    }

    /**
     * She sends him a photo priced at 20 points; the server locks it for him, and when he unlocks
     * it from the gallery she earns the 20 he pays.
     */
    @Test
    public void herPhotoFromTheCameraIsPricedUploadedAndHeUnlocksIt() throws Exception {
        Backend.logInApp(woman, "female");
        // Collects the rooms broadcast with the syncMessage action, to see the message in the form
        // it is relayed.
        java.util.List<ChatRoom> synced = new java.util.ArrayList<>();   // UploadResultHandler's, for his channel
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .registerReceiver(new android.content.BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Each broadcast carries the room as a Parceler-wrapped chat_room extra.
                        synced.add(org.parceler.Parcels.unwrap(intent.getParcelableExtra("chat_room")));
                    }
                }, new android.content.IntentFilter("com.prineto.project.talkwoo.syncMessage"));
        ChatRoomActivity room = openRoom(man[1], "阿明");
        takePhoto(room);
        Fragment chat = room.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        // The dialog counts as ready only once its slider has a move listener, because the test
        // prices the photo through that listener.
        Backend.await("the price", () -> chat.getChildFragmentManager().findFragmentByTag("pointSelector") != null
                && ((PointsSelectorDialog) chat.getChildFragmentManager().findFragmentByTag("pointSelector")).slider.onSliderMovedListener != null);
        PointsSelectorDialog price = (PointsSelectorDialog) chat.getChildFragmentManager().findFragmentByTag("pointSelector");
        price.slider.onSliderMovedListener.onSliderMoved(0, 2);   // dragged to the third tier: 20
        ((MaterialDialog) price.getDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        // The row counts as sent once its id starts with msg-, the form the server gives.
        Backend.await("the server's row", () -> ChatRoomTest.rows(room).getData().size() == 1
                && ChatRoomTest.rows(room).getData().get(0).getId().startsWith("msg-"));   // the placeholder replaced
        Message sent = ChatRoomTest.rows(room).getData().get(0);
        assertEquals("已傳送照片", sent.getMessageBody());
        assertEquals("image/jpeg", sent.getContent().getType());
        assertEquals(20, sent.getContent().getPoints());
        assertEquals(0, ChatRoomTest.points(woman));   // a woman's media costs her nothing
        JsonObject his = Backend.post(man[0], "v1/chat/getMessages", "{\"room_id\":\"" + roomId + "\"}")
                .getAsJsonArray("message_infos").get(0).getAsJsonObject();
        // His copy is locked (is_lock 1) until he pays.
        assertEquals(1, his.getAsJsonObject("content_metadata").get("is_lock").getAsInt());
        String url = his.getAsJsonObject("content_metadata").get("content_url").getAsString();
        // The URL points under the server's files/ path; the bytes served begin 0xFF 0xD8, the
        // JPEG start-of-image marker.
        assertTrue(url.startsWith(Backend.get().baseUrl() + "files/"));
        byte[] served = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute().body().bytes();
        assertEquals((byte) 0xFF, served[0]);   // the JPEG she took, served back
        assertEquals((byte) 0xD8, served[1]);

        Backend.await("the upload's relay", () -> !synced.isEmpty());
        assertTrue(synced.get(0).getMessage().getContent().isLocked());   // as his app will get it
        // From here a fresh process with him logged in plays his phone; her room is not used
        // again.
        Backend.freshProcess();   // his phone
        Backend.logInApp(man, "male");
        int before = ChatRoomTest.points(man);
        ChatRoomActivity hisRoom = openRoom(woman[1], "小美");
        Backend.await("the locked row", () -> ChatRoomTest.rows(hisRoom).getData().size() == 1);
        assertTrue(ChatRoomTest.rows(hisRoom).getData().get(0).getContent().isLocked());
        // Tapping the locked image starts the gallery for a result; nextForResult returns null
        // until it does, so the wait keeps retrying.
        View image = ((RecyclerView) hisRoom.findViewById(R.id.rv_chat)).getChildAt(0).findViewById(R.id.iv_image);
        image.performClick();
        Intent[] started = {null};
        Backend.await("the gallery", () -> (started[0] = nextForResult(hisRoom)) != null);
        Intent open = started[0];
        assertEquals(MessageGalleryActivity.class.getName(), open.getComponent().getClassName());

        // The gallery is built from the intent his room started.
        MessageGalleryActivity gallery = Robolectric.buildActivity(MessageGalleryActivity.class, open).setup().visible().get();
        assertEquals(View.VISIBLE, gallery.btn_unlock.getVisibility());
        // Unlock and then confirm; the gallery sets RESULT_OK once the server has charged him.
        gallery.btn_unlock.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Backend.await("the unlock", () -> shadowOf(gallery).getResultCode() == Activity.RESULT_OK);
        assertEquals(before - 20, ChatRoomTest.points(man));
        assertEquals(20, ChatRoomTest.points(woman));
        assertEquals(View.GONE, gallery.btn_unlock.getVisibility());
        // Passing the gallery's result back to his room unlocks the row in place.
        shadowOf(hisRoom).receiveResult(open, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        assertFalse(ChatRoomTest.rows(hisRoom).getData().get(0).getContent().isLocked());
    }

    /**
     * He records a 4 s clip; sending it costs him 10 points, and the server keeps it as audio/aac
     * with the exact bytes written.
     */
    @Test
    public void hisVoiceClipIsUploadedPaidForAndPlaysBackFromItsRow() throws Exception {
        Backend.logInApp(man, "male");
        int before = ChatRoomTest.points(man);
        ChatRoomActivity room = openRoom(woman[1], "小美");
        room.findViewById(R.id.iv_audio_btn).performClick();
        Backend.await("the recorder", () -> room.findViewById(R.id.ib_recorder) != null);
        Fragment chat = room.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        AudioRecordFragment recorder = (AudioRecordFragment) chat.getChildFragmentManager().findFragmentById(R.id.bottom_picker_container);
        View button = room.findViewById(R.id.ib_recorder);
        long now = SystemClock.uptimeMillis();
        // ACTION_DOWN on the recorder button starts recording into recorder.recordFile.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Under the host MediaRecorder writes nothing: the clip and its length are put where the
        // device's recorder and media framework would have them.
        byte[] clip = new byte[2048];
        // Seed 7 fixes the 2048 bytes, so every run uploads the same clip and the download can be
        // compared byte for byte.
        new java.util.Random(7).nextBytes(clip);
        Files.write(recorder.recordFile.toPath(), clip);
        // 4000 ms of duration metadata ends up as a duration of 4 on the message.
        ShadowMediaMetadataRetriever.addMetadata(recorder.recordFile.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        // Four seconds pass between press and release, matching the up event at now + 4000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 4000, MotionEvent.ACTION_UP, 1, 1, 0));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        Backend.await("the server's row", () -> ChatRoomTest.rows(room).getData().size() == 1
                && ChatRoomTest.rows(room).getData().get(0).getId().startsWith("msg-"));
        Message sent = ChatRoomTest.rows(room).getData().get(0);
        assertEquals("audio", sent.getType());
        assertEquals(Long.valueOf(4), sent.getContent().getDuration());
        assertEquals(before - 10, ChatRoomTest.points(man));
        JsonObject hers = Backend.post(woman[0], "v1/chat/getMessages", "{\"room_id\":\"" + roomId + "\"}")
                .getAsJsonArray("message_infos").get(0).getAsJsonObject().getAsJsonObject("content_metadata");
        assertEquals("audio/aac", hers.get("content_type").getAsString());
        String url = hers.get("content_url").getAsString();
        assertTrue(java.util.Arrays.equals(clip, new okhttp3.OkHttpClient().newCall(
                new okhttp3.Request.Builder().url(url).build()).execute().body().bytes()));

        // Registers the URL with ShadowMediaPlayer as 4000 ms long with no preparation delay, so
        // playback can start from the row.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(4000, 0));
        Backend.await("the row", () -> ((RecyclerView) room.findViewById(R.id.rv_chat)).getChildCount() == 1);
        View play = ((RecyclerView) room.findViewById(R.id.rv_chat)).getChildAt(0).findViewById(R.id.cb_audio_player);
        Backend.tapInside(room.getWindow().getDecorView(), play);   // a finger on the play icon
        // A play position of 0 means row 0 is playing; its checkbox then shows checked.
        Backend.await("the playback", () -> ChatRoomTest.rows(room).getCurrentPlayPosition() == 0);
        assertTrue(((android.widget.CheckBox) ((RecyclerView) room.findViewById(R.id.rv_chat)).getChildAt(0)
                .findViewById(R.id.cb_audio_player)).isChecked());
    }

    /**
     * He presses the recorder, then the room is paused, stopped and destroyed while the finger is
     * still down; the recorder must stop and the partial file must be deleted.
     */
    @Test
    public void leavingTheRoomWhileHoldingTheRecorderDropsTheClip() {
        Backend.logInApp(man, "male");
        ActivityController<ChatRoomActivity> controller = roomController(woman[1], "小美");
        ChatRoomActivity room = controller.get();
        room.findViewById(R.id.iv_audio_btn).performClick();
        Backend.await("the recorder", () -> room.findViewById(R.id.ib_recorder) != null);
        Fragment chat = room.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        AudioRecordFragment recorder = (AudioRecordFragment) chat.getChildFragmentManager().findFragmentById(R.id.bottom_picker_container);
        long now = SystemClock.uptimeMillis();
        room.findViewById(R.id.ib_recorder).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The file is taken before the room is destroyed, because the check afterwards needs it.
        java.io.File clip = recorder.recordFile;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        controller.pause().stop().destroy();   // back, with the finger still on the button
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));   // past the recorder's limit and timer
        assertFalse(recorder.recorder.recording);
        assertFalse(clip.exists());
    }

    /**
     * He holds 15 points, and her rate rises to 50 after his room has loaded. The server refuses
     * the photo, so the app keeps its placeholder, posts failure notification 209, leaves his
     * points alone, and the server stores no message.
     */
    @Test
    public void aPhotoTheServerRefusesLeavesItsPlaceholderAndNotifiesTheFailure() throws Exception {
        Backend.logInApp(man, "male");
        // The delta leaves him at exactly 15.
        Backend.get().addPoints(man[1], 15 - ChatRoomTest.points(man));
        ChatRoomActivity room = openRoom(woman[1], "小美");
        // she raises her rate while his room still shows the old one: the app lets the upload go
        Backend.post(woman[0], "v1/user/updateUserInfo", "{\"message_points_per_time\":50}");
        takePhoto(room);
        NotificationManager manager = (NotificationManager) room.getSystemService(Context.NOTIFICATION_SERVICE);
        Backend.await("the failure", () -> shadowOf(manager).getNotification(209) != null);
        assertEquals("給小美的相片/影片/語音傳送失敗",
                shadowOf(manager).getNotification(209).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(1, ChatRoomTest.rows(room).getData().size());   // the placeholder, never the server's
        assertFalse(ChatRoomTest.rows(room).getData().get(0).getId().startsWith("msg-"));
        assertEquals(15, ChatRoomTest.points(man));
        assertEquals(0, Backend.post(man[0], "v1/chat/getMessages", "{\"room_id\":\"" + roomId + "\"}")
                .getAsJsonArray("message_infos").size());
    }

    /** The camera button, its photo item, and the camera app taking a photo (a red frame). */
    private static void takePhoto(ChatRoomActivity room) throws Exception {
        room.findViewById(R.id.iv_camera).performClick();
        // The camera button opens a list dialog whose item 0 is taking a photo.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);   // 拍照
        Intent[] started = {null};
        Backend.await("the camera", () -> (started[0] = nextForResult(room)) != null);
        Intent capture = started[0];
        // The capture intent carries an EXTRA_OUTPUT uri, and the test writes the photo there
        // itself.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 64×48 frame filled red, compressed at JPEG quality 90 into that uri.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);   // what the camera took
        bitmap.eraseColor(Color.RED);
        try (OutputStream out = room.getContentResolver().openOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result is OK with an empty intent, since the photo is read from the output uri
        // rather than from the result data.
        shadowOf(room).receiveResult(capture, Activity.RESULT_OK, new Intent());

        Backend.await("the preview", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.button_apply) != null);
        // Applying the preview sends the photo on to the price dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_apply).performClick();
    }

    /**
     * Returns the next activity started for a result, or null when there is none; each call takes
     * it off the shadow's list.
     */
    private static Intent nextForResult(Activity activity) {
        org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        return next == null ? null : next.intent;
    }

    private ChatRoomActivity openRoom(String peer, String title) {
        return roomController(peer, title).get();
    }

    /**
     * Opens the room with its id, its title and the peer as member, made visible. It returns once
     * the toolbar menu is inflated, which the test takes as the peer being loaded.
     */
    private ActivityController<ChatRoomActivity> roomController(String peer, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatRoomActivity.class)
                .putExtra("room_id", roomId).putExtra("room_title", title)
                .putExtra("member", new ChatRoom.Member(peer, null));
        ActivityController<ChatRoomActivity> controller = Robolectric.buildActivity(ChatRoomActivity.class, intent).setup().visible();
        Backend.await("the peer", () -> ((Toolbar) controller.get().findViewById(R.id.toolbar)).getMenu().size() > 0);
        return controller;
    }
}
