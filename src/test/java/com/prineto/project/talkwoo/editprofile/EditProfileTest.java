/*
 * Runs the profile editor end to end against the test backend. setUp logs in a new male user, and
 * openEditor opens EditProfileActivity and waits until its info subfragment has a view, so a test
 * can read those fields at once. The tests cover the greeting and intro with their counters, the
 * picked and cropped profile picture and its thumbnail, a recorded voice intro (and the store
 * redirect once the user's points are lowered), and favourite tags. Each test checks both the
 * server's user record and what the app shows. Robolectric starts no activity itself, so each test
 * takes the started intent from the shadow, builds the target activity and hands its result back.
 */
package com.prineto.project.talkwoo.editprofile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.prineto.project.talkwoo.Backend;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.editprofile.favoritetags.FavoriteTagsActivity;
import com.prineto.project.talkwoo.editprofile.favoritetags.FavoriteTagsFragment;
import com.prineto.project.talkwoo.editprofile.favoritetags.FavoriteTagsGroupAdapter;
import com.prineto.project.talkwoo.home.mypage.info.InfoActivity;
import com.prineto.project.talkwoo.main.MainActivity;
import com.prineto.project.talkwoo.profile.MyProfileActivity;
import com.prineto.project.talkwoo.profile.ProfileFragment;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Editing one's own profile: EditProfileActivity as my page's iv_edit starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditProfileTest {

    private static int users;   // the one server outlives each test: new users for each

    private String[] man;

    @Before
    public void setUp() {
        Backend.freshProcess();
        // MainActivity's notification request would otherwise come first among the started activities
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Every test gets its own logged-in user; the two arrays' element 0 is passed as a session
        // and element 1 as the user id.
        man = newMan();
    }

    private static String[] newMan() {
        // The counter is padded to five digits, so the first call turns users from 0 to 1 and
        // registers "0967100001", and the next registers "0967100002".
        String[] session = Backend.newUser(String.format("09671%05d", ++users), "male", "小明");
        Backend.logInApp(session, "male");
        return session;
    }

    /** The editor, as my page's iv_edit starts it, once the user is bound. */
    private EditProfileActivity openEditor() {
        // The extra carries the bound user's id, as my page passes it; without it the editor would
        // be opened for no user.
        return openEditor(new Intent(RuntimeEnvironment.getApplication(), EditProfileActivity.class).putExtra("user_id", man[1]));
    }

    private EditProfileActivity openEditor(Intent intent) {
        // setup() runs create, start and resume, and visible() attaches the window so clicks reach
        // views.
        EditProfileActivity editor = Robolectric.buildActivity(EditProfileActivity.class, intent).setup().visible().get();
        // The info subfragment and its view can appear after setup returns, and every caller reads
        // its fields, so both must exist before the editor is returned.
        Backend.await("the editor", () -> fragment(editor).infoFragment != null
                && fragment(editor).infoFragment.getView() != null);
        return editor;
    }

    private static EditProfileFragment fragment(EditProfileActivity editor) {
        // The activity holds its content as a generic fragment; tests need the EditProfileFragment
        // fields such as infoFragment.
        return (EditProfileFragment) editor.fragment;
    }

    private static byte[] download(String url) throws IOException {
        // A synchronous OkHttp call; try-with-resources closes the response after the body's bytes
        // are read.
        try (okhttp3.Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().bytes();
        }
    }

    @Test
    public void theGreetingAndIntroAreSavedAndShownAgainAfterAReload() {
        // Item 3 of the bottom navigation is my page, where iv_edit lives.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().visible();
        ((BottomNavigationViewEx) main.get().findViewById(R.id.bottom_navigation_view)).getBottomNavigationItemView(3).performClick();
        // my page may not have iv_edit yet, so each poll clicks it once it exists and stops only
        // when some activity has been started; peekNextStartedActivity leaves the intent queued.
        Backend.await("my page", () -> {
            View edit = main.get().findViewById(R.id.iv_edit);
            if (edit != null) {
                edit.performClick();
            }
            return shadowOf(main.get()).peekNextStartedActivity() != null;
        });
        // getNextStartedActivity takes the intent off the queue, and openEditor then builds the
        // editor from exactly that intent.
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(EditProfileActivity.class.getName(), started.getComponent().getClassName());
        EditProfileActivity editor = openEditor(started);
        View info = fragment(editor).infoFragment.getView();
        // A new user has no greeting or intro yet, so both counters start at zero over their
        // limits of 20 and 150.
        assertEquals("0/20", ((TextView) info.findViewById(R.id.tv_greeting_limit)).getText().toString());
        assertEquals("0/150", ((TextView) info.findViewById(R.id.tv_intro_limit)).getText().toString());

        ((EditText) info.findViewById(R.id.edit_greeting)).setText("嗨，你好");
        ((EditText) info.findViewById(R.id.edit_intro)).setText("喜歡看電影");
        ((CompoundButton) info.findViewById(R.id.switch_coins)).setChecked(true);
        // "嗨，你好" is 4 characters and "喜歡看電影" is 5, so the counters read 4/20 and 5/150.
        assertEquals("4/20", ((TextView) info.findViewById(R.id.tv_greeting_limit)).getText().toString());
        assertEquals("5/150", ((TextView) info.findViewById(R.id.tv_intro_limit)).getText().toString());
        editor.findViewById(R.id.btn_update).performClick();
        // The greeting key appears only once the update has reached the server, so the later reads
        // cannot see a half-saved record.
        Backend.await("the saved text", () -> Backend.get().userInfo(man[1]).has("greeting"));
        assertEquals("嗨，你好", Backend.get().userInfo(man[1]).get("greeting").getAsString());
        assertEquals("喜歡看電影", Backend.get().userInfo(man[1]).get("intro").getAsString());
        // The checked coins switch is stored as display_points_enabled = 1.
        assertEquals(1, Backend.get().userInfo(man[1]).get("display_points_enabled").getAsInt());

        Backend.freshProcess();   // a new process reads the profile from the server again
        // The no-argument openEditor builds a fresh intent with the same user id, so everything
        // shown here comes from the server record.
        info = fragment(openEditor()).infoFragment.getView();
        assertEquals("嗨，你好", ((EditText) info.findViewById(R.id.edit_greeting)).getText().toString());
        assertEquals("喜歡看電影", ((EditText) info.findViewById(R.id.edit_intro)).getText().toString());
        assertEquals("4/20", ((TextView) info.findViewById(R.id.tv_greeting_limit)).getText().toString());
        // The switch must come back checked from the stored 1, not just the text fields.
        assertTrue(((CompoundButton) info.findViewById(R.id.switch_coins)).isChecked());
    }

    @Test
    public void aPickedAndCroppedPictureIsSentWithItsThumbnailAndShowsOnMyPage() throws IOException {
        // With both media permissions already granted, choosing the album goes straight to the
        // picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().visible();
        EditProfileActivity editor = openEditor();
        editor.findViewById(R.id.iv_avatar).performClick();
        shadowOf(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);   // 相簿
        ShadowActivity host = shadowOf(editor);
        shadowOf(Looper.getMainLooper()).idle();   // the granted permissions' answer, then the picker
        // The picked image is 800 wide and 600 high, which fixes the sizes asserted below.
        File picked = new File(editor.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picker's answer is a file Uri to that PNG, given back as the result of the intent
        // the editor started.
        host.receiveResult(host.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        shadowOf(Looper.getMainLooper()).idle();
        // Returning the picked image makes the editor start the cropper next, so that is the next
        // intent for a result.
        Intent cropIntent = host.getNextStartedActivityForResult().intent;
        // CropImageActivity is built from the editor's own crop intent, and its result intent is
        // handed back unchanged as the crop's answer.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        host.receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());

        // Waiting for profile_picture before reading the record ensures both picture URLs have
        // been saved.
        Backend.await("the new picture", () -> Backend.get().userInfo(man[1]).has("profile_picture"));
        JsonObject profile = Backend.get().userInfo(man[1]);
        byte[] full = download(profile.get("profile_picture").getAsString());
        byte[] thumbnail = download(profile.get("profile_picture_thumbnail").getAsString());
        // The square crop keeps the shorter side, so an 800 × 600 picture gives 600 pixels.
        assertEquals(600, BitmapFactory.decodeByteArray(full, 0, full.length).getWidth());   // cropped square
        // The thumbnail is checked separately at 500 × 500, not at the full picture's size.
        assertEquals(500, BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length).getWidth());
        assertEquals(500, BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length).getHeight());

        // The editor must finish before main is paused and resumed, so that my page's reload runs
        // after the upload.
        editor.finish();
        main.pause().resume();   // back on my page, which reloads the user
        ((BottomNavigationViewEx) main.get().findViewById(R.id.bottom_navigation_view)).getBottomNavigationItemView(3).performClick();
        // Only a real bitmap more than one pixel wide counts as the loaded picture; a missing view
        // or another drawable type keeps the wait going.
        Backend.await("my page's picture", () -> {
            ImageView photo = main.get().findViewById(R.id.iv_photo);
            return photo != null && photo.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() > 1;
        });
    }

    @Test
    public void aRecordedVoiceIntroIsSavedAndPlaysOnTheProfileAndAPoorManIsSentToTheStore() throws IOException {
        // With RECORD_AUDIO granted, the recorder opens with no permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Every source the MediaPlayer shadow opens reports 3000 ms of audio and prepares with no
        // delay, so the profile's player can become prepared.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        Backend.get().addPoints(man[1], -80);   // 20 points
        // This first editor belongs to the low-points user; the mic tap and confirmation lead to
        // the store instead of the recorder.
        EditProfileActivity poor = openEditor();
        poor.findViewById(R.id.iv_mic).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Intent store = shadowOf(poor).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), store.getComponent().getClassName());
        // The store is InfoActivity opened on the mypage_store page, named by the extra_info
        // string resource id.
        assertEquals(R.string.mypage_store, store.getIntExtra("extra_info", 0));

        // A fresh process and a new user, whose points are not lowered, let the second half record
        // for real.
        Backend.freshProcess();
        man = newMan();
        EditProfileActivity editor = openEditor();
        editor.findViewById(R.id.iv_mic).performClick();
        // The recorder is a child dialog fragment tagged "recordAudio"; its view must exist before
        // progressBar can be clicked.
        Backend.await("the recorder", () -> fragment(editor).getChildFragmentManager().findFragmentByTag("recordAudio") != null
                && fragment(editor).getChildFragmentManager().findFragmentByTag("recordAudio").getView() != null);
        RecordAudioDialogFragment recorder = (RecordAudioDialogFragment) fragment(editor).getChildFragmentManager().findFragmentByTag("recordAudio");
        // The same progressBar starts recording on one click and stops it on the next.
        recorder.progressBar.performClick();   // record
        // Advancing the main looper's clock by 4 seconds lets the recording run its time before
        // the stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        recorder.progressBar.performClick();   // stop
        // After a stop the recorder must no longer be recording and must offer layout_update for
        // sending.
        assertTrue(!recorder.recording && recorder.layout_update.getVisibility() == View.VISIBLE);
        // the host's MediaRecorder writes nothing: the test writes what the microphone would have
        byte[] voice = {(byte) 0xFF, (byte) 0xF1, 0x50, (byte) 0x80, 0x02, 0x1F, (byte) 0xFC, 1, 2, 3};
        // The recorder's own audioFile is overwritten, so the upload sends exactly these bytes.
        Files.write(recorder.audioFile.toPath(), voice);
        shadowOf(Looper.getMainLooper()).idle();   // ButterKnife takes one click per frame
        // Sending asks for confirmation; the positive button below starts the upload.
        recorder.layout_update.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Backend.await("the voice intro", () -> Backend.get().userInfo(man[1]).has("intro_voice"));
        String url = Backend.get().userInfo(man[1]).get("intro_voice").getAsString();
        // The stored URL must serve the very bytes written, showing the file went up unchanged.
        assertArrayEquals(voice, download(url));

        // The profile screen is opened for the same user, as a new activity built here.
        Intent open = new Intent(editor, MyProfileActivity.class).putExtra("user_id", man[1]);
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class, open).setup().visible().get();
        ProfileFragment shown = (ProfileFragment) profile.fragment;
        // Playing before the player is prepared would test nothing, so the wait needs the button
        // visible and audioPlayer.prepared.
        Backend.await("the play button", () -> shown.iv_play != null && shown.iv_play.getVisibility() == View.VISIBLE
                && shown.audioPlayer.prepared);
        shown.iv_play.performClick();
        assertTrue(shown.audioPlayer.isPlaying());
        // The player's data source must be the saved intro_voice URL itself.
        assertEquals(DataSource.toDataSource(url), shadowOf(shown.audioPlayer.mediaPlayer).getDataSource());
    }

    @Test
    public void chosenTagsAreSavedAndShownInTheEditor() {
        EditProfileActivity editor = openEditor();
        // iv_edit_tag starts the tag chooser for a result, which the test collects from the shadow
        // below.
        fragment(editor).infoFragment.getView().findViewById(R.id.iv_edit_tag).performClick();
        ShadowActivity host = shadowOf(editor);
        Intent pick = host.getNextStartedActivityForResult().intent;
        // The chooser is built from the editor's own intent, so its result can later be handed
        // back to that same request.
        FavoriteTagsActivity tags = Robolectric.buildActivity(FavoriteTagsActivity.class, pick).setup().visible().get();
        FavoriteTagsFragment chooser = (FavoriteTagsFragment) tags.fragment;
        // Position 1 of the outer list is the second tag group, whose names come from
        // favorite_tags_group_2.
        Backend.await("the tag groups", () -> chooser.adapter != null
                && chooser.rv_favorite_tags.findViewHolderForAdapterPosition(1) != null);
        String[] group = tags.getResources().getStringArray(R.array.favorite_tags_group_2);
        RecyclerView second = ((FavoriteTagsGroupAdapter.ItemHolder) chooser.rv_favorite_tags.findViewHolderForAdapterPosition(1)).rv_group;
        // The inner list of that group lays out on its own, so its third tag needs a separate
        // wait.
        Backend.await("the tags", () -> second.findViewHolderForAdapterPosition(2) != null);
        // Tags are clicked third then first; the saved order below follows the click order,
        // group[2] before group[0].
        second.findViewHolderForAdapterPosition(2).itemView.performClick();
        second.findViewHolderForAdapterPosition(0).itemView.performClick();

        shadowOf(tags).clickMenuItem(R.id.action_save);
        // Finishing the chooser marks that the save request has returned, so the server record can
        // be read.
        Backend.await("the saved tags", () -> tags.isFinishing());
        JsonArray saved = Backend.get().userInfo(man[1]).getAsJsonArray("interest_tags");
        assertEquals(2, saved.size());
        assertEquals(group[2], saved.get(0).getAsString());
        assertEquals(group[0], saved.get(1).getAsString());
        // Handing the chooser's code and intent back to the editor's request is what fills
        // tv_favorite_first and tv_favorite_second.
        host.receiveResult(pick, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
        View info = fragment(editor).infoFragment.getView();
        assertEquals(group[2], ((TextView) info.findViewById(R.id.tv_favorite_first)).getText().toString());
        assertEquals(group[0], ((TextView) info.findViewById(R.id.tv_favorite_second)).getText().toString());
        // Only two tags were chosen, so the third slot is hidden rather than left empty.
        assertEquals(View.GONE, info.findViewById(R.id.tv_favorite_third).getVisibility());
    }
}
