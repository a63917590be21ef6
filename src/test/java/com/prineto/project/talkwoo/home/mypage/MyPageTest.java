/*
 * Tests the my-page tab, reached through MainActivity's bottom bar by a logged-in user who has a
 * profile picture and 20 extra points. StoreTest also uses the static helpers startMain and
 * openMyPage, and newUserWithPicture builds a user the way registration leaves one. The main test
 * walks the page in several steps. It checks that the server's user is shown, turns call
 * notifications off through a choice dialog and back on, and reads reject_calling_until back from
 * the server each time. It then shares a deep link and finds its tracking record, and taps each
 * row to see which InfoActivity page it opens. The second test checks reject_calling_until
 * directly against the server.
 */
package com.prineto.project.talkwoo.home.mypage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.prineto.project.talkwoo.Backend;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.User;
import com.prineto.project.talkwoo.editprofile.EditProfileActivity;
import com.prineto.project.talkwoo.home.mypage.info.InfoActivity;
import com.prineto.project.talkwoo.main.MainActivity;
import com.prineto.project.talkwoo.profile.MyProfileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.Map;

/** The my-page tab, from MainActivity's bottom bar as a logged-in user reaches it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyPageTest {

    /**
     * Static, so it is not reset with each test instance; setUp appends it to the phone number and
     * then increments it, so successive users get different numbers.
     */
    private static int next;
    private String[] man;

    @Before
    public void setUp() {
        Backend.freshProcess();
        // man holds the user's token at index 0, which Backend.post takes, and the user id at
        // index 1, which userInfo takes.
        man = newUserWithPicture("096410000" + next++, "male", "阿明");
        // Together with the 100 points the test expects for signing up, this gives the 120 shown
        // on the page.
        Backend.get().addPoints(man[1], 20);
        Backend.logInApp(man, "male");
    }

    /** A user signed up as the registration leaves one: with a profile picture. */
    static String[] newUserWithPicture(String phone, String gender, String nickname) {
        String[] user = Backend.newUser(phone, gender, nickname);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8×8 bitmap compressed to PNG is sent as base64 with NO_WRAP, since a wrapped
        // encoding's newlines would break the JSON string literal it is placed in.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Backend.post(user[0], "v1/user/updateUserInfo", "{\"profile_picture_data\":\""
                + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP) + "\"}");
        return user;
    }

    /** MainActivity as SplashActivity opens it for a user who allowed notifications. */
    public static ActivityController<MainActivity> startMain() {
        // The permission is granted on the application's shadow before the activity is built, so
        // MainActivity finds it already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        return Robolectric.buildActivity(MainActivity.class).setup().visible();
    }

    /** Taps the bottom bar's last tab and answers the page once the server's user is on it. */
    public static MyPageFragment openMyPage(MainActivity main) {
        ((BottomNavigationViewEx) main.findViewById(R.id.bottom_navigation_view)).getBottomNavigationItemView(3).performClick();
        // Waits for tv_version, a view of the my-page fragment, to exist;
        // FragmentManager.findFragment then finds the fragment that owns that view.
        Backend.await("my page", () -> main.findViewById(R.id.tv_version) != null);
        MyPageFragment page = FragmentManager.findFragment(main.findViewById(R.id.tv_version));
        Backend.await("the user", () -> page.viewModel.user.getValue() != null);
        return page;
    }

    @Test
    public void myPageShowsTheServersUserSetsCallsSharesAndOpensItsRows() {
        ActivityController<MainActivity> controller = startMain();
        MainActivity main = controller.get();
        MyPageFragment page = openMyPage(main);
        // The photo shows a BitmapDrawable once the picture uploaded in newUserWithPicture has
        // been loaded.
        Backend.await("the picture", () -> page.iv_photo.getDrawable() instanceof BitmapDrawable);
        assertEquals("阿明", page.tv_nickname.getText().toString());
        assertEquals("120 點", page.tv_store_points.getText().toString());   // 100 for signing up, 20 added
        // For this user the store row is shown and the benefit row is hidden.
        assertEquals(View.VISIBLE, page.container_store.getVisibility());
        assertEquals(View.GONE, page.container_benefit.getVisibility());

        // calls off for an hour (the second choice); the page shows the server's answer on return
        page.requireView().findViewById(R.id.container_call_notifications).performClick();
        MaterialDialog choices = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Four choices; setSelectedIndex picks one before the positive button confirms it, as a
        // tap on the list and then OK would.
        assertEquals(4, choices.getItems().size());
        choices.setSelectedIndex(1);
        choices.getActionButton(DialogAction.POSITIVE).performClick();
        Backend.await("calls off", () -> rejectUntil() > 0);
        // Epoch seconds: now in seconds plus 3600, within 5 seconds for the time the calls take;
        // at 1,000,000 s the server must hold about 1,003,600.
        assertEquals(System.currentTimeMillis() / 1000 + 3600, rejectUntil(), 5.0);
        // Pausing and resuming the activity makes the page load the user again, and that reload is
        // what turns the switch off.
        controller.pause().resume();
        Backend.await("the reload", () -> !page.viewModel.user.getValue().isCallEnabled());
        assertFalse(page.switch_call_notifications.isChecked());
        // With calls off, a second tap turns them back on without any dialog, and the server value
        // returns to 0.
        page.requireView().findViewById(R.id.container_call_notifications).performClick();
        Backend.await("calls on", () -> rejectUntil() == 0);

        page.requireView().findViewById(R.id.iv_share).performClick();
        Backend.await("the share", () -> shadowOf(main).peekNextStartedActivity() != null);
        // The started intent is a chooser wrapping the ACTION_SEND intent in EXTRA_INTENT; it is
        // unwrapped to check that the shared text carries this user's id.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("user_id=" + man[1]));
        boolean tracked = false;
        // ORs over every record, so other records and their order do not matter; one
        // share_deep_link record naming this user as linker is enough.
        for (Map<String, Object> record : Backend.get().trackingRecords()) {
            tracked |= "share_deep_link".equals(record.get("type")) && man[1].equals(record.get("linker_user_id"));
        }
        assertTrue(tracked);

        click(page.iv_photo);
        assertEquals(MyProfileActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(page.requireView().findViewById(R.id.iv_edit));
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(EditProfileActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(man[1], edit.getStringExtra("user_id"));
        // each row as a finger reaches it on the default screen: the page scrolls to the lower ones
        int[][] rows = {{R.id.tv_fans, R.string.mypage_fans}, {R.id.tv_follows, R.string.mypage_follows},
                {R.id.container_store, R.string.mypage_store}, {R.id.container_trading_record, R.string.mypage_trading_record},
                {R.id.container_more_settings, R.string.mypage_more_settings}, {R.id.container_about, R.string.mypage_about}};
        // getNextStartedActivity consumes each intent, so each row's check sees only the intent
        // its own tap started.
        for (int[] row : rows) {
            swipeToAndTap(page.requireView().findViewById(row[0]));
            Intent info = shadowOf(main).getNextStartedActivity();
            assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
            assertEquals(row[1], info.getIntExtra("extra_info", -1));
        }
    }

    @Test
    public void rejectingCallsKeepsTheTimeTheRejectionEndsInEpochSeconds() {
        // The request sends a duration, 1800 seconds, but the server stores the end time: now plus
        // 1800, in epoch seconds.
        Backend.post(man[0], "v1/user/updateUserInfo", "{\"reject_calling_until\":1800}");
        assertEquals(System.currentTimeMillis() / 1000 + 1800, rejectUntil(), 5.0);
        // Gson maps the server's stored user onto the app's User class, so isCallEnabled reads the
        // same fields the app reads.
        User user = new Gson().fromJson(Backend.get().userInfo(man[1]), User.class);
        assertFalse(user.isCallEnabled());   // as BoardAdapter reads it too: seconds against the clock
        Backend.post(man[0], "v1/user/updateUserInfo", "{\"reject_calling_until\":0}");
        assertEquals(0, rejectUntil());
        // A negative duration is answered with result 1000.
        assertEquals("1000", Backend.post(man[0], "v1/user/updateUserInfo", "{\"reject_calling_until\":-60}").get("result").getAsString());
    }

    /** Swipes the screen, as a finger would, until the row shows whole, then taps it there. */
    static void swipeToAndTap(View row) {
        View window = row.getRootView();
        Rect shown = new Rect();
        int[] at = new int[2];
        // A row counts as reached only when its visible rectangle is its full height, so a row cut
        // off by the screen edge triggers another swipe; after ten swipes the assertion fails.
        for (int swipe = 0; !(row.getGlobalVisibleRect(shown) && shown.height() == row.getHeight()); swipe++) {
            assertTrue("the row can't be reached", swipe < 10);
            row.getLocationInWindow(at);
            // Swipes along the middle of the window between one quarter and three quarters of its
            // height: on an 800 px tall window, between y=600 and y=200.
            float x = window.getWidth() / 2f, low = window.getHeight() * 3 / 4f, high = window.getHeight() / 4f;
            // A negative top in the window means the row is above the screen, so the finger moves
            // downward to bring it into view; otherwise it moves upward.
            float from = at[1] < 0 ? high : low, to = at[1] < 0 ? low : high;   // a row above: swipe down
            long now = SystemClock.uptimeMillis();
            window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, from, 0));
            // Ten moves 20 ms apart make a gradual drag rather than a jump from start to end.
            for (int step = 1; step <= 10; step++) {
                window.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 20, MotionEvent.ACTION_MOVE, x, from + (to - from) * step / 10, 0));
            }
            window.dispatchTouchEvent(MotionEvent.obtain(now, now + 450, MotionEvent.ACTION_MOVE, x, to, 0));   // held still: no fling
            window.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_UP, x, to, 0));
            // Idling the main looper lets the scroll and layout finish before the loop measures
            // the row again.
            shadowOf(Looper.getMainLooper()).idle();
        }
        Backend.tap(window, shown.left + shown.width() / 4f, shown.exactCenterY());   // clear of the home screen's tip box
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap, then the frame ends (ButterKnife takes one click a frame). */
    private static void click(View view) {
        view.performClick();
        // Idling the main looper after the tap ends the frame before the next click is made.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads reject_calling_until of the setUp user straight from the server's stored user, in
     * epoch seconds, or 0 when calls are allowed.
     */
    private long rejectUntil() {
        JsonObject user = Backend.get().userInfo(man[1]);
        return user.get("reject_calling_until").getAsLong();
    }
}
