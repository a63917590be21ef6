package com.prineto.project.talkwoo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prineto.project.talkwoo.Backend;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.User;
import com.prineto.project.talkwoo.home.board.BoardAdapter;
import com.prineto.project.talkwoo.main.MainActivity;
import com.prineto.project.talkwoo.profile.ProfileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The board's feeds, from MainActivity as SplashActivity opens it for a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class BoardTest {

    private String[] woman;

    @Before
    public void setUp() {
        Backend.freshProcess();
        woman = Backend.newUser("0955000001", "female", "小美");
        Backend.newUser("0955000002", "male", "阿強");   // the same gender: not on his board
        Backend.logInApp(Backend.newUser("0955000003", "male", "小明"), "male");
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
        Rect onScreen = new Rect();   // the feed's page is wholly on screen, and the row inside it
        assertTrue(pager.getGlobalVisibleRect(onScreen));
        assertEquals(pager.getHeight(), onScreen.height());
        assertTrue(row.getHeight() > 0 && row.getBottom() <= rows.getHeight());

        row.performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(woman[1], profile.getStringExtra("user_id"));   // the newest first
    }

    private static RecyclerView rows(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            RecyclerView list = child.findViewById(R.id.rv_board);
            if (list != null && child.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return list;
            }
        }
        return null;
    }
}
