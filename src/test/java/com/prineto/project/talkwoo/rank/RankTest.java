/*
 * Tests the rankings. The board opened from MainActivity's rank icon lists women by earnings for
 * the day and then for the week, with a row opening that user's profile. The server's ranking
 * endpoints order each gender by the points of a period, most first; on equal points the user who
 * reached the total first comes first, and day, week (Monday to Sunday) and month follow the
 * Taipei calendar. Data is made by settling calls through the app's point-transaction endpoints
 * while at() shifts the Backend clock, and tearDown resets that clock. board pages through an
 * endpoint one row at a time and keeps only the rows of the users asked about.
 */
package com.prineto.project.talkwoo.rank;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.prineto.project.talkwoo.Backend;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.Rank;
import com.prineto.project.talkwoo.main.MainActivity;
import com.prineto.project.talkwoo.profile.ProfileActivity;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rankings, from the board's rank entrance; the boards counted from settled calls. */
@RunWith(RobolectricTestRunner.class)
public class RankTest {

    /**
     * Static counters, so phone numbers and call ids stay unique across the tests of one run.
     */
    private static int nextPhone;
    private static int nextCall;

    @Before
    public void setUp() {
        Backend.freshProcess();
    }

    @After
    public void tearDown() {
        // Passes null after each test, because at() sets a clock that must not carry into the next
        // test.
        Backend.get().setClock(null);
    }

    @Test
    public void theSweetBoardListsTheWomenByEarningsOfThePeriodAndARowOpensTheProfile() {
        at(2024, 5, 13);   // a Monday
        String[] lin = user("female", "林");
        String[] wang = user("female", "王");
        String[] man = user("male", "陳");
        // Monday 13 May: lin earns 50. On Wednesday the 15th lin earns 30 and wang 60, so the
        // daily board is wang 60 then lin 30, and the weekly board is lin 80 then wang 60.
        settle(lin, "redeem", 50);
        at(2024, 5, 15);   // the Wednesday of the same week
        settle(lin, "redeem", 30);
        settle(wang, "redeem", 60);
        settle(man, "send", 90);   // a man's spending is on the other board
        Backend.logInApp(man, "male");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // The rank icon starts RankActivity; the activity is then built from that very intent.
        main.findViewById(R.id.iv_rank).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        RankActivity rank = Robolectric.buildActivity(RankActivity.class, opened).setup().visible().get();
        RankPagerFragment sweet = page(rank, 0);
        // the config shows 日榜 first
        Backend.await("the daily sweet board", () -> ids(sweet, lin, wang).equals(Arrays.asList(wang[1], lin[1])));
        assertEquals(60, sweet.adapter.getItem(0).getTopPoints());

        sweet.radio_weekly.performClick();
        Backend.await("the weekly sweet board", () -> ids(sweet, lin, wang).equals(Arrays.asList(lin[1], wang[1])));
        assertEquals(80, sweet.adapter.getItem(0).getTopPoints());
        // The first weekly row, lin, opens ProfileActivity with lin's id.
        sweet.rv_rank.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent profile = shadowOf(rank).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(lin[1], profile.getStringExtra("user_id"));
    }

    @Test
    public void eachBoardRanksItsGenderByThePointsOfThePeriodMostFirst() {
        // Thursday 30 May: a earns 40, which counts only in May's monthly board.
        at(2024, 5, 30);   // a Thursday
        String[] a = user("female", "甲");
        String[] b = user("female", "乙");
        String[] c = user("female", "丙");
        String[] x = user("male", "丁");
        String[] y = user("male", "戊");
        settle(a, "redeem", 40);
        at(2024, 6, 3);   // the next Monday, a new month
        // Monday 3 June: c reaches 20 with two calls after b has already reached 20 with one, so
        // the daily order is b, c, a with a at 10 (a's 40 from May is outside the day).
        settle(c, "redeem", 10);
        settle(b, "redeem", 20);
        settle(c, "redeem", 10);   // as many as b, reached later
        settle(a, "redeem", 10);
        settle(x, "send", 30);
        settle(y, "send", 50);
        settle(x, "send", 30);   // his register bonus earns no place: only what he spent counts

        assertEquals(Arrays.asList(b[1] + "=20", c[1] + "=20", a[1] + "=10"), board("getSweet", "daily", b, a, c, x));
        assertEquals(Arrays.asList(x[1] + "=60", y[1] + "=50"), board("getTipper", "weekly", x, y, a));
        assertEquals(Arrays.asList(), board("getGift", "monthly", a, b, c));   // no gift or unlock yet
        assertEquals(Arrays.asList(), board("getUnlock", "monthly", a, b, c));
        // Sunday 9 June is in the week that began on the 3rd, so the weekly totals equal the
        // 3rd's.
        at(2024, 6, 9);   // the Sunday: the same week
        assertEquals(Arrays.asList(b[1] + "=20", c[1] + "=20", a[1] + "=10"), board("getSweet", "weekly", a, b, c));
        // Monday 10 June starts a new week, which is empty, while the June month still holds all
        // of June's calls.
        at(2024, 6, 10);
        assertEquals(Arrays.asList(), board("getSweet", "weekly", a, b, c));
        assertEquals(Arrays.asList(b[1] + "=20", c[1] + "=20", a[1] + "=10"), board("getSweet", "monthly", a, b, c));
        at(2024, 7, 1);
        assertEquals(Arrays.asList(), board("getSweet", "monthly", a, b, c));
        // The month window is May, so only a's 40 from the 30th counts; June's calls lie outside
        // it.
        at(2024, 5, 31);   // back in May: only a's first call
        assertEquals(Arrays.asList(a[1] + "=40"), board("getSweet", "monthly", a, b, c));
    }

    /** The server's clock from noon of that day in Taiwan on. */
    private static void at(int year, int month, int day) {
        // Noon in Taipei, so the whole day stays on the same calendar date there.
        ZonedDateTime noon = ZonedDateTime.of(year, month, day, 12, 0, 0, 0, ZoneId.of("Asia/Taipei"));
        // The offset is the gap between now and that noon, so the Backend clock reads that noon
        // and keeps running from it.
        Backend.get().setClock(Clock.offset(Clock.systemUTC(), Duration.between(Instant.now(), noon.toInstant())));
    }

    private static String[] user(String gender, String nickname) {
        // The counter is zero-padded to six digits after "0961"; for example, the first call gives
        // "0961000001".
        return Backend.newUser(String.format("0961%06d", ++nextPhone), gender, nickname);
    }

    /** One call settled by that side as the app settles it (its send or its redeem). */
    private static void settle(String[] session, String side, int amount) {
        // Posts to sendCallPoints or redeemCallPoints with a fresh "rank-N" call id, and sets
        // points_per_minute equal to the amount over a 60-second call.
        JsonObject answer = Backend.post(session[0], "v1/point_transaction/" + side + "CallPoints",
                "{\"call_id\":\"rank-" + (++nextCall) + "\",\"call_type\":\"call\",\"amount\":" + amount
                        + ",\"duration\":60,\"points_per_minute\":" + amount + "}");
        // The whole answer is the failure message, and any result other than "0000" fails the
        // test.
        assertEquals(answer.toString(), "0000", answer.get("result").getAsString());
    }

    /** The board as the viewer and users' "id=points", in the server's order; asked for one row a page. */
    private static List<String> board(String board, String frequency, String[] viewer, String[]... users) {
        List<String> mine = new ArrayList<>();
        for (String[] u : users) {
            mine.add(u[1]);
        }
        List<String> rows = new ArrayList<>();
        // Pages from 0 with one row each until has_more is 0; for example, three ranked users take
        // pages 0 to 2.
        for (int page = 0; ; page++) {
            JsonObject answer = Backend.post(viewer[0], "v1/ranking/" + board,
                    "{\"frequency\":\"" + frequency + "\",\"count\":1,\"now_page\":" + page + "}");
            JsonArray data = answer.getAsJsonArray("data_infos");
            for (JsonElement row : data) {
                String id = row.getAsJsonObject().getAsJsonObject("user_info").get("user_id").getAsString();
                // The viewer's own row is kept too, and other users' rows are dropped, so the
                // result keeps the server's order for just these users.
                if (mine.contains(id) || id.equals(viewer[1])) {
                    rows.add(id + "=" + row.getAsJsonObject().get("top_points").getAsInt());
                }
            }
            if (answer.get("has_more").getAsInt() == 0) {
                return rows;
            }
        }
    }

    private static RankPagerFragment page(RankActivity rank, int position) {
        ViewPager pager = rank.findViewById(R.id.viewPager);
        // Waits for the pager adapter, which the tabs set up only after their data arrives, before
        // casting it.
        Backend.await("the rank tabs", () -> pager.getAdapter() != null);
        return (RankPagerFragment) ((RankFragment.TabPagerAdapter) pager.getAdapter()).getItem(position);
    }

    /** The rows of those users, in the order shown. */
    private static List<String> ids(RankPagerFragment page, String[]... users) {
        List<String> ids = new ArrayList<>();
        // A page that has not built its adapter yet counts as showing no rows.
        for (Rank r : page.adapter == null ? new ArrayList<Rank>() : page.adapter.getData()) {
            for (String[] u : users) {
                // Keeps only the rows of the given users, in the order the adapter shows them.
                if (u[1].equals(r.getUser().getId())) {
                    ids.add(u[1]);
                }
            }
        }
        return ids;
    }
}
