/*
 * Drives MainActivity under Robolectric for a newly logged-in male user and checks what happens
 * when it starts and how its bottom bar behaves. setUp rebuilds the backend and the login before
 * every test, so only what the backend records links the steps inside one test. The first test
 * adds a popup promotion before the activity starts. It then waits for the dialog and checks the
 * stored messaging token, the last_open_date preference and an active_user tracking record. The
 * second test seeds unread flags, reads badges by rendering tab views with badged, and walks tabs
 * 1 to 3.
 */
package com.prineto.project.talkwoo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.prineto.project.talkwoo.Backend;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.Map;

import app.common.PrefsHelper;

/** The home screen as SplashActivity opens it for a logged-in user: start work, tabs and badges. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {

    /**
     * The array from Backend.newUser; index 1 is the user id, which the backend's token and
     * tracking records are keyed by.
     */
    private String[] man;

    @Before
    public void setUp() {
        Backend.freshProcess();
        man = Backend.newUser("0956000001", "male", "小明");
        Backend.logInApp(man, "male");
    }

    @Test
    public void theStartRegistersTheTokenTracksTheDayAndShowsThePopupPromotion() {
        JsonObject popup = new JsonObject();
        popup.addProperty("promote_id", "popup-" + man[1]);
        popup.addProperty("promote_type", "popup");
        // The image URL is built on the backend's own base URL, so the popup's picture is fetched
        // from it.
        popup.addProperty("promote_image_url", Backend.get().baseUrl() + "files/none.png");
        Backend.get().addPromotion(popup);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();

        // Waits for a dialog that holds cb_skip, so a different dialog appearing first does not
        // satisfy the check.
        Backend.await("the popup", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.cb_skip) != null);
        // getResult is read without waiting, so the token task must already be complete once the
        // popup is up.
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), Backend.get().fcmToken(man[1]));
        // LocalDate.toString gives the yyyy-MM-dd form that the preference is compared in.
        Backend.await("the day's tracking", () -> LocalDate.now().toString().equals(
                PrefsHelper.get(main, "last_open_date", "")));
        // The |= keeps tracked true once any record is an active_user entry for this user, so
        // other records or duplicates don't matter.
        boolean tracked = false;
        for (Map<String, Object> record : Backend.get().trackingRecords()) {
            tracked |= "active_user".equals(record.get("type")) && man[1].equals(record.get("user_id"));
        }
        assertTrue(tracked);
    }

    @Test
    public void theBottomBarSwitchesTabsAndTheBadgesFollowTheirFlags() {
        // Written before the activity is built, because the message badge is asserted right after
        // setup with no wait.
        PrefsHelper.put(RuntimeEnvironment.getApplication(), "unread_message", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        BottomNavigationViewEx bar = main.findViewById(R.id.bottom_navigation_view);
        NavController tabs = Navigation.findNavController(main, R.id.nav_home_host_fragment);
        assertEquals(R.id.board_fragment, tabs.getCurrentDestination().getId());
        // Tab 1 shows the message badge from unread_message; tab 2, the missed-call tab, has no
        // flag yet.
        assertTrue(badged(bar, 1));
        assertFalse(badged(bar, 2));

        // The count is stored before the missed_call_notification broadcast, so the badge can read
        // it when the broadcast arrives.
        PrefsHelper.put(main, "unread_missed_call", 2);
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("missed_call_notification"));
        Backend.await("the missed-call badge", () -> badged(bar, 2));

        int[] destinations = {R.id.message_fragment, R.id.call_history_fragment, R.id.mypage_fragment};
        for (int tab = 1; tab <= 3; tab++) {
            bar.getBottomNavigationItemView(tab).performClick();
            // Copied into a local so the lambda captures an effectively final value;
            // destinations[0] belongs to tab 1.
            int destination = destinations[tab - 1];
            Backend.await("tab " + tab, () -> tabs.getCurrentDestination().getId() == destination);
        }
        assertFalse(badged(bar, 1));   // each tab's flag is cleared once it is seen
        assertFalse(badged(bar, 2));
        assertFalse(PrefsHelper.contains(main, "unread_message") || PrefsHelper.contains(main, "unread_missed_call"));
    }

    /** Whether the tab shows the badge's red. */
    static boolean badged(BottomNavigationViewEx bar, int tab) {
        View item = bar.getBottomNavigationItemView(tab);
        // An item that isn't laid out has width or height 0, and createBitmap throws on that.
        Bitmap bitmap = Bitmap.createBitmap(item.getWidth(), item.getHeight(), Bitmap.Config.ARGB_8888);
        item.draw(new Canvas(bitmap));
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // An exact ARGB match with no tolerance: a partly blended edge pixel does not
                // count, only a fully painted one.
                if (bitmap.getPixel(x, y) == 0xFFE84E40) {
                    return true;
                }
            }
        }
        return false;
    }
}
