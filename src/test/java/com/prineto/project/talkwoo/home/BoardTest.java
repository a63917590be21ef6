/*
 * Opens MainActivity on a 360×640 dp screen with a logged-in man and checks the board's ViewPager
 * of feeds against the backend. The tests cover the new feed showing women and opening a profile,
 * a promotion banner opening the web view, a follow made on a profile appearing in the track feed,
 * and a tab reselect scrolling a recreated feed back to its top. The helpers rows and inView find
 * the RecyclerView of the page on screen by comparing each page's left edge with the pager's
 * position.
 */
package com.prineto.project.talkwoo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.prineto.project.talkwoo.Backend;
import com.prineto.project.talkwoo.GeneralWebViewActivity;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.User;
import com.prineto.project.talkwoo.home.board.BoardAdapter;
import com.prineto.project.talkwoo.main.MainActivity;
import com.prineto.project.talkwoo.profile.ProfileActivity;
import com.prineto.project.talkwoo.profile.ProfileFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The board's feeds, from MainActivity as SplashActivity opens it for a logged-in user. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")   // a common phone's screen
public class BoardTest {

    private String[] woman;
    private String[] man;

    @Before
    public void setUp() {
        Backend.freshProcess();
        woman = Backend.newUser("0955000001", "female", "小美");
        Backend.newUser("0955000002", "male", "阿強");   // the same gender: not on his board
        man = Backend.newUser("0955000003", "male", "小明");
        Backend.logInApp(man, "male");
    }

    @Test
    public void theNewFeedShowsTheOtherGenderOnScreenAndARowOpensTheProfile() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ViewPager pager = main.findViewById(R.id.viewPager);
        // No one followed: the track tab moves the board on to the new feed.
        Backend.await("the new feed", () -> pager.getCurrentItem() == 1 && rows(pager) != null
                && !((BoardAdapter) rows(pager).getAdapter()).getData().isEmpty());
        RecyclerView rows = rows(pager);
        for (User user : ((BoardAdapter) rows.getAdapter()).getData()) {
            assertEquals("female", user.getGender());   // the server's other tests add more women
        }
        View row = rows.getChildAt(0);
        // The page's visible rect must cover its whole height, and the first row must have a
        // height and end inside the list.
        Rect onScreen = new Rect();   // the feed's page is wholly on screen, and the row inside it
        assertTrue(pager.getGlobalVisibleRect(onScreen));
        assertEquals(pager.getHeight(), onScreen.height());
        assertTrue(row.getHeight() > 0 && row.getBottom() <= rows.getHeight());

        row.performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(woman[1], profile.getStringExtra("user_id"));   // the newest first
    }

    @Test
    public void aBannerOpensItsPageInTheWebView() {
        JsonObject banner = new JsonObject();
        banner.addProperty("promote_id", "banner-" + woman[1]);
        banner.addProperty("promote_name", "新年活動");
        // Both URLs point at the backend's own files path.
        banner.addProperty("promote_url", Backend.get().baseUrl() + "files/event.html");
        banner.addProperty("promote_image_url", Backend.get().baseUrl() + "files/event.png");
        banner.addProperty("promote_type", "banner");
        banner.add("added_param", new JsonArray());
        Backend.get().addPromotion(banner);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ViewPager banners = main.findViewById(R.id.vp_banner);
        // Waits until a banner page exists and has a click listener.
        Backend.await("the banner", () -> banners.getAdapter() != null && banners.getChildCount() > 0
                && banners.getChildAt(banners.getChildCount() - 1).hasOnClickListeners());

        banners.getChildAt(banners.getChildCount() - 1).performClick();   // page 0, added last
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(GeneralWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("新年活動", page.getStringExtra("title"));
        assertEquals(banner.get("promote_url").getAsString(), page.getStringExtra("url"));
    }

    @Test
    public void followingFromAProfilePutsTheUserInTheTrackFeed() {
        // A new man each run keeps this test's follow away from the man in setUp, whose empty
        // track feed the first test relies on.
        man = Backend.newUser("0955000004", "male", "阿哲");   // his follows stay on the shared server
        Backend.logInApp(man, "male");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ViewPager pager = main.findViewById(R.id.viewPager);
        Backend.await("the new feed", () -> pager.getCurrentItem() == 1);
        Intent open = new Intent(main, ProfileActivity.class).putExtra("user_id", woman[1]);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, open).setup().visible().get();
        // The follow box is tapped only after the relation view model holds a value.
        Backend.await("the relation", () -> ((ProfileFragment) profile.fragment).relationViewModel != null
                && ((ProfileFragment) profile.fragment).relationViewModel.relation.getValue() != null);

        Backend.tap(profile.findViewById(R.id.cb_follow));   // a tap: the code takes only a pressed box
        // Polls the server's relation until is_like is true, so the follow has reached the server.
        Backend.await("the follow", () -> Backend.post(man[0], "v1/relation/getRelation",
                "{\"friend_user_id\":\"" + woman[1] + "\"}").get("is_like").getAsBoolean());

        // Each poll switches back to page 0 and checks that her id heads the track feed.
        Backend.await("the track feed", () -> {
            pager.setCurrentItem(0, false);
            RecyclerView rows = rows(pager);
            return rows != null && !((BoardAdapter) rows.getAdapter()).getData().isEmpty()
                    && woman[1].equals(((BoardAdapter) rows.getAdapter()).getData().get(0).getId());
        });
    }

    @Test
    public void reselectingTheTabAfterARotationTakesTheFeedBackToTheTop() {
        // Twelve more women, so the feed has more than 12 rows and can scroll.
        for (int i = 0; i < 12; i++) {
            Backend.newUser(String.format("09551000%02d", i), "female", "小美" + i);
        }
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup().visible();
        ViewPager before = screen.get().findViewById(R.id.viewPager);
        Backend.await("the new feed", () -> before.getCurrentItem() == 1);
        screen.recreate();   // a rotation: the board's pages come back from its saved state
        ViewPager pager = screen.get().findViewById(R.id.viewPager);
        Backend.await("the new feed again", () -> inView(pager) != null && inView(pager).getAdapter().getItemCount() > 12);
        RecyclerView rows = inView(pager);
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        // Scrolling to the last row must first move the first visible row off 0, or the reselect
        // would prove nothing.
        Backend.await("the feed scrolled down", () -> firstShown(rows) > 0);

        ((TabLayout) screen.get().findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Reselecting the current tab must bring the same list back to row 0.
        Backend.await("the feed's top", () -> firstShown(rows) == 0);
    }

    /** The list of the page in view (after a rotation the pages are laid out from the current one on). */
    private static RecyclerView inView(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Compares each child's left edge with the scroll offset rather than with the current
            // item, which holds after the pager is recreated.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i).findViewById(R.id.rv_board);
            }
        }
        return null;
    }

    /** The first row shown, once the frames due in the next 100 ms have run. */
    private static int firstShown(RecyclerView rows) {
        // Advances the main looper by 100 ms so pending layout and scroll frames run before the
        // position is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ((LinearLayoutManager) rows.getLayoutManager()).findFirstVisibleItemPosition();
    }

    private static RecyclerView rows(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            RecyclerView list = child.findViewById(R.id.rv_board);
            // The current page is the one whose left edge is the current item times the pager's
            // width, e.g. page 1 starts one pager width from the left.
            if (list != null && child.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return list;
            }
        }
        return null;
    }
}
