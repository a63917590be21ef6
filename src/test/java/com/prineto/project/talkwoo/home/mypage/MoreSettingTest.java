/*
 * Drives the more-settings page of InfoActivity under Robolectric against the Backend test server.
 * Each test taps rows, answers the MaterialDialogs they open through button(), and checks two
 * things: the server's stored state, and that the app returns to StartActivity with the jwt pref
 * cleared (awaitStart). Each test creates its own user and logs the app in before opening the
 * page. The third test skips the UI and posts to the account endpoints directly. It compares a
 * logout, which ends one token, with a deactivation that has a real reason, which ends every token
 * of the phone number and gets its next login answered 1019.
 */
package com.prineto.project.talkwoo.home.mypage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.prineto.project.talkwoo.Backend;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.home.mypage.info.InfoActivity;
import com.prineto.project.talkwoo.home.mypage.info.moresetting.MoreSettingFragment;
import com.prineto.project.talkwoo.start.StartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.common.PrefsHelper;

/** The settings page (my page → 更多設定): privacy, logout and closing the account. */
@RunWith(RobolectricTestRunner.class)
public class MoreSettingTest {

    @Before
    public void setUp() {
        // Runs before each test; every user and login below is created after it, so each test sets
        // up its own.
        Backend.freshProcess();
    }

    @Test
    public void privacyReachesTheServerAndLogoutEndsTheSession() {
        String[] man = Backend.newUser("0965000101", "male", "阿凱");
        Backend.logInApp(man, "male");
        List<Boolean> hidden = new ArrayList<>();
        // Records every value posted on the is_hidden event. observeForever needs no lifecycle
        // owner, and the list lets the test wait for any true that was posted, not only the latest
        // value.
        LiveEventBus.get("is_hidden", Boolean.class).observeForever(hidden::add);
        InfoActivity settings = open(R.string.mypage_more_settings);
        // Waits until the fragment's view model has loaded the user, so the taps below act on a
        // page that shows the server's user.
        Backend.await("the user", () -> ((MoreSettingFragment) settings.currentFragment).viewModel.getUser().getValue() != null);

        settings.findViewById(R.id.layout_private).performClick();
        Backend.await("privacy on", () -> hidden.contains(true));
        // The server's is_private reads 1, so the toggle reached the server and was not only
        // announced inside the app.
        assertEquals(1, Backend.get().userInfo(man[1]).get("is_private").getAsInt());

        settings.findViewById(R.id.layout_logout).performClick();
        // Confirms the logout dialog with its positive button.
        button(DialogAction.POSITIVE);
        Intent start = awaitStart(settings);
        // Masking with the flag ignores any other flags on the intent; only
        // FLAG_ACTIVITY_CLEAR_TASK must be set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, start.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The old token, sent straight to the server, is now answered 1001, so the logout ended
        // the session on the server as well as in the prefs.
        assertEquals("1001", Backend.post(man[0], "v1/user/getUserInfo", "{}").get("result").getAsString());
    }

    @Test
    public void deletingTheAccountSendsTheChosenReasonAndEndsTheSession() {
        String[] woman = Backend.newUser("0965000102", "female", "小雯");
        Backend.logInApp(woman, "female");
        InfoActivity settings = open(R.string.mypage_more_settings);
        settings.findViewById(R.id.layout_delete_user).performClick();
        // The neutral button of the account-closing dialog must start the warning page, whose
        // title string resource arrives as extra_info.
        button(DialogAction.NEUTRAL);
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(R.string.mypage_delete_user_warning_info, next.getIntExtra("extra_info", 0));
        // Robolectric only records the started intent, so the test builds the warning InfoActivity
        // from that intent itself.
        InfoActivity delete = Robolectric.buildActivity(InfoActivity.class, next).setup().visible().get();
        delete.findViewById(R.id.btn_delete).performClick();
        button(DialogAction.NEUTRAL);
        // The first btn_delete tap and its dialog lead to the reason list; the test waits for the
        // third reason's view to exist before choosing it.
        Backend.await("the reasons", () -> delete.findViewById(R.id.tr_reason3_text) != null);

        delete.findViewById(R.id.tr_reason3_text).performClick();
        delete.findViewById(R.id.btn_delete).performClick();
        button(DialogAction.NEUTRAL);
        awaitStart(delete);
        // The server holds the text of mypage_delete_reason3, the reason chosen on screen.
        assertEquals(delete.getString(R.string.mypage_delete_reason3), Backend.get().deactivationReason(woman[1]));
        assertEquals("1001", Backend.post(woman[0], "v1/user/getUserInfo", "{}").get("result").getAsString());
    }

    @Test
    public void closingAnAccountEndsAllItsSessionsAndItsLoginsWhileLogoutEndsOnlyItsOwn() {
        // Two sign-ins with one phone number give two tokens for the same account.
        String[] first = Backend.signIn("0965000103");
        String[] second = Backend.signIn("0965000103");
        // With a single-space reason the deactivation is answered 1000, and the lines below show
        // that it ended no session.
        assertEquals("1000", Backend.post(first[0], "v1/account/deactivatedAccount", "{\"reason\":\" \"}").get("result").getAsString());
        // The logout ends first's token only; second still answers 0000.
        Backend.post(first[0], "v1/account/logout", "{}");
        assertEquals("1001", Backend.post(first[0], "v1/user/getUserInfo", "{}").get("result").getAsString());
        assertEquals("0000", Backend.post(second[0], "v1/user/getUserInfo", "{}").get("result").getAsString());

        String[] third = Backend.signIn("0965000103");
        // With a real reason the deactivation answers 0000 and ends every token of the account,
        // including second, which was signed in before third.
        assertEquals("0000", Backend.post(third[0], "v1/account/deactivatedAccount", "{\"reason\":\"其他\"}").get("result").getAsString());
        assertEquals("1001", Backend.post(second[0], "v1/user/getUserInfo", "{}").get("result").getAsString());
        assertEquals("1001", Backend.post(third[0], "v1/user/getUserInfo", "{}").get("result").getAsString());
        // Logs in again the way the app does, with phoneAuth and then phoneLogin using the SMS
        // code Backend recorded.
        Backend.post(null, "v1/account/phoneAuth", "{\"phone_number\":\"0965000103\"}");
        JsonObject login = Backend.post(null, "v1/account/phoneLogin", "{\"phone_number\":\"0965000103\",\"auth_code\":\""
                + Backend.get().lastSmsCode("0965000103") + "\"}");
        assertEquals("1019", login.get("result").getAsString());
    }

    /**
     * Opens InfoActivity the way my page's rows do, with the page's title string resource as
     * extra_info, and brings it to resumed and visible.
     */
    private static InfoActivity open(int page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfoActivity.class).putExtra("extra_info", page);
        return Robolectric.buildActivity(InfoActivity.class, intent).setup().visible().get();
    }

    /** Taps a button of the dialog the last tap opened. */
    private static void button(DialogAction which) {
        // Waits until the latest dialog is a MaterialDialog that is showing, so the tap goes to
        // the dialog the previous click opened.
        Backend.await("the dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(which).performClick();
    }

    /** Waits for the logout's StartActivity, with the session's prefs gone. */
    private static Intent awaitStart(InfoActivity from) {
        Intent[] started = new Intent[1];
        // The assignment inside the condition keeps the intent, because getNextStartedActivity
        // removes it from the shadow's queue and it can be read only once.
        Backend.await("the start screen", () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(StartActivity.class.getName(), started[0].getComponent().getClassName());
        // The jwt pref must read back as the empty default, so the session's token is gone from
        // the prefs.
        assertEquals("", PrefsHelper.get(from, "jwt", ""));
        return started[0];
    }
}
