/*
 * Runs a signed-in user through the registration screens on StartActivity (gender, nickname and
 * age, then photo) and checks both the app's stored values and the profile Backend ends up with.
 * setUp stores the session and places the gender screen itself, so the flow starts there without a
 * phone login. onScreen waits for each screen in contentFrame. The photo step plays the device's
 * part: it answers the picker's activity-for-result with a small PNG, runs the cropper on the
 * intent the app started, and hands the cropper's result back.
 */
package com.prineto.project.talkwoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.prineto.project.talkwoo.main.MainActivity;
import com.prineto.project.talkwoo.start.StartActivity;
import com.prineto.project.talkwoo.start.register.GenderFragment;
import com.prineto.project.talkwoo.start.register.NicknameAndAgeFragment;
import com.prineto.project.talkwoo.start.register.PhotoFragment;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.common.FragmentHelper;
import app.common.PrefsHelper;

/** Registration of a new user: gender, nickname and age, then a photo picked and cropped. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegistrationTest {

    private StartActivity start;
    private String userId;

    @Before
    public void setUp() {
        Backend.freshProcess();
        // signIn gives the token at index 0 and the user id at index 1. Both are stored under the
        // jwt and user_id keys, which PhoneLoginTest checks a real login writes.
        String[] session = Backend.signIn("0933000111");
        userId = session[1];
        PrefsHelper.put(RuntimeEnvironment.getApplication(), "jwt", session[0]);
        PrefsHelper.put(RuntimeEnvironment.getApplication(), "user_id", userId);
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The screen StartFragment routes a new user to.
        FragmentHelper.addFragment(start.getSupportFragmentManager(), GenderFragment.newInstance(), R.id.contentFrame);
    }

    private <T extends Fragment> T onScreen(Class<T> type) {
        // Requires both the expected fragment class in contentFrame and its view, since tests use
        // getView right away; current is read afresh on each check.
        Backend.await(type.getSimpleName(), () -> type.isInstance(current()) && current().getView() != null);
        return type.cast(current());
    }

    private Fragment current() {
        return start.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
    }

    /**
     * Writes a 40 by 20 ARGB PNG into the cache dir and returns its file Uri, which becomes the
     * data of the picker's result.
     */
    private Uri pictureFile() throws IOException {
        File file = new File(start.getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void aNewUsersProfileAndPictureReachTheServerAndMainStarts() throws IOException {
        GenderFragment gender = onScreen(GenderFragment.class);
        ((RadioButton) gender.getView().findViewById(R.id.radio_male)).setChecked(true);
        gender.getView().findViewById(R.id.btn_gender_next).performClick();

        NicknameAndAgeFragment nickname = onScreen(NicknameAndAgeFragment.class);
        // Choosing the male radio must store gender_int 1 before the nickname screen; the server
        // later reports the gender as male.
        assertEquals(1, PrefsHelper.get(start, "gender_int", -1));
        TextView age = nickname.getView().findViewById(R.id.tv_age);
        // Three taps on ib_sub bring the shown age to 18. One tap on ib_add later makes it 19, the
        // age the server must hold.
        for (int i = 0; i < 3; i++) {
            Backend.tap(nickname.getView().findViewById(R.id.ib_sub));
        }
        assertEquals("18", age.getText().toString());
        // With the nickname still empty, next must only show the register_nickname_empty toast,
        // and the screen stays.
        nickname.getView().findViewById(R.id.btn_nickname_next).performClick();
        assertEquals(start.getString(R.string.register_nickname_empty), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();   // ButterKnife takes one click per frame
        ((EditText) nickname.getView().findViewById(R.id.edit_nickname)).setText("小明");
        Backend.tap(nickname.getView().findViewById(R.id.ib_add));
        nickname.getView().findViewById(R.id.btn_nickname_next).performClick();

        PhotoFragment photo = onScreen(PhotoFragment.class);
        photo.getView().findViewById(R.id.iv_photo).performClick();
        android.app.AlertDialog source = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(source.getListView()).performItemClick(1);   // 相簿
        ShadowActivity host = shadowOf(start);
        Intent pick = host.getNextStartedActivityForResult().intent;
        // The picker's intent is answered with RESULT_OK and the PNG's Uri. Idling lets the app
        // react by starting the cropper, which is taken next as another activity-for-result.
        host.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(pictureFile()));
        shadowOf(Looper.getMainLooper()).idle();

        Intent cropIntent = host.getNextStartedActivityForResult().intent;
        // The cropper is built from the app's own intent and must finish setup with RESULT_OK; its
        // result intent is then handed back to StartActivity as the crop's answer.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        host.receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        Backend.await("the cropped photo", () ->
                ((ImageView) photo.getView().findViewById(R.id.iv_photo)).getDrawable() != null);
        // Drains the started-activity queue so the peek below can see only an activity started by
        // the final click.
        while (host.getNextStartedActivity() != null) {
            // the picker and the cropper, started above
        }
        photo.getView().findViewById(R.id.btn_photo_next).performClick();

        // The last next must start MainActivity and set is_login. Backend's profile must then show
        // gender male, nickname 小明, age 19, and non-empty picture and thumbnail fields.
        Backend.await("MainActivity", () -> host.peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), host.getNextStartedActivity().getComponent().getClassName());
        assertTrue((boolean) PrefsHelper.get(start, "is_login", false));
        JsonObject profile = Backend.get().userInfo(userId);
        assertEquals("male", profile.get("gender").getAsString());
        assertEquals("小明", profile.get("nickname").getAsString());
        assertEquals(19, profile.get("age").getAsInt());
        assertFalse(profile.get("profile_picture").getAsString().isEmpty());
        assertFalse(profile.get("profile_picture_thumbnail").getAsString().isEmpty());
    }
}
