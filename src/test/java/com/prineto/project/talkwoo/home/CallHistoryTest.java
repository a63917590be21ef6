/*
 * Checks the home screen's call tab against call records written straight to the backend. The
 * first test opens MainActivity and reads the rows on screen; the second loads CallLogViewModel
 * directly and compares a compact text form of its lists. Together they show that consecutive
 * calls with the same person, type and outcome fold into one row with a count, that calls between
 * other users are left out, that a blocked caller is flagged, and that loading without all
 * statuses keeps only missed rows.
 */
package com.prineto.project.talkwoo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prineto.project.talkwoo.Backend;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.CallLog;
import com.prineto.project.talkwoo.domain.Resource;
import com.prineto.project.talkwoo.main.MainActivity;
import com.prineto.project.talkwoo.profile.ProfileActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.calllog.CallLogViewModel;
import app.common.DateFormatter;
import app.common.PrefsHelper;
import stubs.server.BackendServer;

/** The home screen's call tab: the server's call records, collapsed and filtered as the app does. */
@RunWith(RobolectricTestRunner.class)
public class CallHistoryTest {

    private static final long MINUTE = 60_000;
    private BackendServer server;
    /**
     * Fixed when the test object is made, so every recorded call and expected time in a test is
     * measured from the same instant.
     */
    private final long now = System.currentTimeMillis();

    @Before
    public void setUp() {
        // Kept so the tests can write call records straight to the server.
        server = Backend.freshProcess();
    }

    @Test
    public void theCallTabListsMyCallsNewestFirstAndARowOpensTheCallersProfile() {
        String[] me = Backend.newUser("0963000001", "male", "小明");
        String[] amy = Backend.newUser("0963000002", "female", "艾咪");
        String[] bella = Backend.newUser("0963000003", "female", "貝拉");
        // The arguments are caller, callee, type, status, start, answer time (0 when never
        // answered) and end.
        server.recordCall(amy[1], me[1], "call", "missed_call", now - 20 * MINUTE, 0, now - 19 * MINUTE);
        server.recordCall(me[1], bella[1], "call_video", "answer_call", now - 10 * MINUTE, now - 9 * MINUTE, now - 5 * MINUTE);
        Backend.logInApp(me, "male");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.findViewById(R.id.call_history_fragment).performClick();   // the bottom bar's call tab
        // Exactly two rows: one for each of his two calls.
        Backend.await("the call list", () -> allCalls(main) != null && allCalls(main).getChildCount() == 2);
        RecyclerView rows = allCalls(main);
        assertEquals("貝拉", text(rows.getChildAt(0), R.id.tv_nickname));
        assertEquals("視訊通話", text(rows.getChildAt(0), R.id.tv_type));
        long started = now - 10 * MINUTE;   // HH:mm if DateUtils counts it today (Robolectric's clock is not the wall clock), else MM/dd
        assertTrue(Arrays.asList(DateFormatter.format(started, "HH:mm"), DateFormatter.format(started, "MM/dd"))
                .contains(text(rows.getChildAt(0), R.id.tv_timestamp)));
        assertEquals("艾咪", text(rows.getChildAt(1), R.id.tv_nickname));

        // Sets a count so the tap can be seen to clear it.
        PrefsHelper.put(main, "unread_missed_call", 2);
        View missed = rows.getChildAt(1);
        Backend.tapInside(rows, missed);
        // Runs the work the click queued, so the profile has been started and the preference
        // removed before the asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(amy[1], profile.getStringExtra("user_id"));
        assertFalse(PrefsHelper.contains(main, "unread_missed_call"));
    }

    @Test
    public void consecutiveLikeCallsCollapseAndTheMissedPageKeepsOnlyMissedCalls() {
        String[] me = Backend.newUser("0963000011", "male", "阿明");
        String amy = Backend.newUser("0963000012", "female", "艾咪")[1];
        String bella = Backend.newUser("0963000013", "female", "貝拉")[1];
        // Oldest first; the list comes newest first.
        call(amy, me[1], "call", "missed_call", 50);
        call(amy, me[1], "call", "reject_call", 40);     // I rejected it: incoming
        call(me[1], amy, "call", "reject_call", 35);     // she rejected mine: outgoing
        call(me[1], amy, "call", "answer_call", 30);
        call(amy, me[1], "call_video", "missed_call", 25);
        call(amy, me[1], "call", "missed_call", 20);
        call(amy, me[1], "call", "missed_call", 10);
        call(bella, me[1], "call", "missed_call", 5);
        call(amy, bella, "call", "missed_call", 1);      // not mine
        Backend.post(me[0], "v1/relation/updateRelation", "{\"friend_user_id\":\"" + bella + "\",\"block\":\"1\"}");
        Backend.logInApp(me, "male");

        List<CallLog> all = load(true);
        // Newest first: bella's miss; amy's two voice misses at 10 and 20 minutes as one row of 2;
        // her video miss apart, since its type differs; my rejected and answered calls to her as
        // one outgoing row of 2; her rejected call; her oldest miss. The call between amy and
        // bella is absent. Going by these rows, type 2 covers the misses, 1 the incoming rejection
        // and 0 my outgoing calls.
        assertEquals("[貝拉 2×1 block, 艾咪 2×2, 艾咪 2×1 視訊通話, 艾咪 0×2, 艾咪 1×1, 艾咪 2×1]", describe(all));
        // Loading without all statuses keeps only the type-2 rows, in the same order.
        assertEquals("[貝拉 2×1 block, 艾咪 2×2, 艾咪 2×1 視訊通話, 艾咪 2×1]", describe(load(false)));
    }

    private void call(String caller, String callee, String type, String status, int minutesAgo) {
        long start = now - minutesAgo * MINUTE;
        // Only an answered call gets an answer time, 5 s after its start; each call ends a minute
        // after it starts.
        server.recordCall(caller, callee, type, status, start, status.equals("answer_call") ? start + 5000 : 0, start + MINUTE);
    }

    private static List<CallLog> load(boolean allStatus) {
        // Made through its Factory outside any activity, so the load runs without the UI.
        CallLogViewModel viewModel = new CallLogViewModel.Factory().create(CallLogViewModel.class);
        viewModel.loadCallLogs(allStatus);
        // Waits until a value is set and it is no longer loading.
        Backend.await("the call logs", () -> viewModel.callLogs.getValue() != null && !viewModel.callLogs.getValue().isLoading());
        Resource<List<CallLog>> result = viewModel.callLogs.getValue();
        // The throwable is the assert message, so a failed load shows its error in the report.
        assertTrue(String.valueOf(result.throwable), result.data != null);
        return result.data;
    }

    /** Each row as "nickname type×count", with the description when not a voice call and "block". */
    private static String describe(List<CallLog> logs) {
        List<String> out = new ArrayList<>();
        for (CallLog log : logs) {
            out.add(log.getNickname() + " " + log.getLogType() + "×" + log.getCount()
                    + (log.getLogDescription().equals("語音通話") ? "" : " " + log.getLogDescription())
                    + (log.isBlock() ? " block" : ""));
        }
        return out.toString();
    }

    /** The list of the pager's first page (all calls), on screen. */
    private static RecyclerView allCalls(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.viewPager);
        // The pager may not exist yet, so the loop condition checks for null.
        for (int i = 0; pager != null && i < pager.getChildCount(); i++) {
            RecyclerView list = pager.getChildAt(i).findViewById(R.id.rv_call_history);
            // Accepts a list only while page 0 is current and its page sits at the left edge, i.e.
            // the all-calls page on screen.
            if (list != null && pager.getCurrentItem() == 0 && pager.getChildAt(i).getLeft() == 0) {
                return list;
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
