/*
 * Drives the user search against Backend. Users come from the user helper, and each query goes
 * through the search helper, which waits until the query is stored among the recent suggestions.
 * The first test opens SearchActivity from MainActivity's search icon. It checks that results
 * leave out the logged-in man's own gender and come newest first, and that following a woman sends
 * a syncLiking local broadcast and is stored as a like on the server. It also checks that an
 * unmatched query shows the empty view. The second test checks paging of a 31-user result and the
 * recent-query list.
 */
package com.prineto.project.talkwoo.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.prineto.project.talkwoo.Backend;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.Search;
import com.prineto.project.talkwoo.main.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The user search, from the board's search entrance. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Static and only ever incremented, so every user made in this class gets a new phone number,
     * even across tests.
     */
    private static int nextPhone;
    /**
     * Element 0 is what Backend.post takes as its caller; element 1 is compared with the ids in
     * the results.
     */
    private String[] man;

    @Before
    public void setUp() {
        Backend.freshProcess();
        man = user("male", "阿德");
        Backend.logInApp(man, "male");
    }

    @Test
    public void aTypedQueryListsTheMatchingWomenAndFollowingOneReachesTheServer() {
        String[] first = user("female", "櫻桃小丸子");
        String[] second = user("female", "小櫻桃");
        user("male", "櫻桃男");   // his own gender: not listed
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.findViewById(R.id.iv_search).performClick();
        ActivityController<SearchActivity> controller =
                Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible();
        SearchFragment results = (SearchFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.contentFrame);

        search(controller, "櫻桃");
        // second was created after first, so newest first puts second ahead; 櫻桃男 would make the
        // list three long.
        Backend.await("the results", () -> ids(results).equals(Arrays.asList(second[1], first[1])));   // newest first
        List<Intent> synced = new ArrayList<>();
        // Registered after the results arrive and before the click, so the await below counts only
        // the follow's broadcast.
        LocalBroadcastManager.getInstance(controller.get()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                synced.add(intent);
            }
        }, new IntentFilter("com.prineto.project.talkwoo.syncLiking"));
        // The data is [second, first]; adapter position 2 is data index 1, first's row, when one
        // header row precedes the data.
        CheckBox follow = results.rv_search.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.cb_follow);
        follow.performClick();
        Backend.await("the follow", () -> synced.size() == 1);
        // Asks the server directly: man's relation to first must now carry is_like true.
        JsonObject relation = Backend.post(man[0], "v1/relation/getRelation", "{\"friend_user_id\":\"" + first[1] + "\"}");
        assertTrue(relation.get("is_like").getAsBoolean());
        assertEquals(controller.get().getString(R.string.btn_followed), follow.getText().toString());

        search(controller, "沒有這個人");
        // The wait also needs the title view inside the empty view, since its text is read next.
        Backend.await("the empty state", () -> results.adapter.getEmptyView() != null
                && results.adapter.getEmptyView().findViewById(R.id.tv_empty_title) != null);
        assertEquals("找不到符合的用戶",
                ((TextView) results.adapter.getEmptyView().findViewById(R.id.tv_empty_title)).getText().toString());
        assertTrue(results.adapter.getData().isEmpty());
    }

    @Test
    public void loadingMoreAsksForTheNextPagesAndTheLastThreeQueriesAreSuggested() {
        List<String> women = new ArrayList<>();
        // 31 is one more than a 30-row page, so page 1 must bring exactly one row.
        for (int i = 0; i < 31; i++) {   // a page is 30
            women.add(user("female", "蘋果" + i)[1]);
        }
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup().visible();
        SearchActivity activity = controller.get();
        SearchFragment results = (SearchFragment) activity.getSupportFragmentManager().findFragmentById(R.id.contentFrame);

        // Recent queries are distinct and newest first. Here 蘋果 moves back to the front, leaving
        // 蘋果, 葡萄, 芒果, and 香蕉 falls beyond the three kept.
        for (String query : new String[] {"香蕉", "芒果", "蘋果", "葡萄", "蘋果"}) {   // the second 蘋果 starts anew
            search(controller, query);
            if (query.equals("蘋果")) {
                Backend.await("page 0", () -> results.adapter.getData().size() == 30);
                // Binding the last row, the load-more footer, makes the adapter ask its listener
                // for the next page.
                results.rv_search.scrollToPosition(results.adapter.getItemCount() - 1);   // load-more at the end
                Backend.await("page 1", () -> results.adapter.getData().size() == 31);
                // Compared as sets: only that all 31 women appear across both pages, not their
                // order.
                assertEquals(new HashSet<>(women), new HashSet<>(ids(results)));
            }
        }

        // Changes the text without submitting, which is what shows the recent list again.
        activity.searchView.setQuery("", false);   // a change of text brings the recent list back
        ListAdapter recent = activity.lv_recent_suggestions.getAdapter();
        List<String> suggested = new ArrayList<>();
        for (int i = 0; i < recent.getCount(); i++) {
            Cursor row = (Cursor) recent.getItem(i);
            suggested.add(row.getString(row.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        }
        assertEquals(Arrays.asList("蘋果", "葡萄", "芒果"), suggested);
        // Position 1 of the list checked above is 葡萄.
        activity.lv_recent_suggestions.performItemClick(null, 1, 1);
        assertEquals("葡萄", activity.searchView.getQuery().toString());
    }

    /**
     * Types and submits the query a second after the last one; Robolectric's SearchManager has no
     * searchable info for the SearchView to start the search with, so the ACTION_SEARCH intent the
     * system would deliver to the singleTop activity is delivered here. Waits until the activity
     * has saved the query among the recent ones (on a thread of its own).
     */
    private static void search(ActivityController<SearchActivity> controller, String query) {
        // Each query is typed a second of main-looper time after the previous one, and any work
        // posted in that second runs first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.get().searchView.setQuery(query, true);
        // With no searchable info, the SearchView cannot launch the search, so ACTION_SEARCH is
        // delivered through newIntent.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
        Backend.await("the query saved", () -> {
            // Polls the recent suggestions newest first until this query heads them; the cursor is
            // closed on each poll.
            try (Cursor recent = controller.get().querySuggestions("")) {
                return recent.moveToFirst() && query.equals(
                        recent.getString(recent.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
            }
        });
    }

    private static String[] user(String gender, String nickname) {
        // The first call makes nextPhone 1 and the number 0961500001; %06d keeps six digits while
        // nextPhone stays below 500000.
        return Backend.newUser(String.format("0961%06d", 500000 + ++nextPhone), gender, nickname);
    }

    /**
     * Ids in the adapter's data order, so a List comparison also checks the order of the results.
     */
    private static List<String> ids(SearchFragment results) {
        List<String> ids = new ArrayList<>();
        for (Search s : results.adapter.getData()) {
            ids.add(s.getUser_info().getId());
        }
        return ids;
    }
}
