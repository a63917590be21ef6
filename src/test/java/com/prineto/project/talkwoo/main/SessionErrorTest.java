/*
 * Checks how MainActivity handles the errors the server gives its start-up call. Each case logs a
 * fresh user in, has the server end, ban or reject that user, opens the home screen, finds the
 * MaterialDialog with the expected text and taps OK. An ended session or a ban must lead to
 * StartActivity with the jwt cleared. A rejected picture or nickname also leads there, but keeps
 * the jwt and passes PROFILE_REJECTED as 1 or 2. Every MainActivity built is kept in screens and
 * destroyed after the test.
 */
package com.prineto.project.talkwoo.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.prineto.project.talkwoo.Backend;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.start.StartActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.common.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

/** The home screen's start-up call (user/updateUserInfo) meets an ended session, a ban or a rejected profile. */
@RunWith(RobolectricTestRunner.class)
public class SessionErrorTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Keeps every MainActivity controller the test builds, so tearDown can destroy each one.
     */
    private final List<ActivityController<MainActivity>> screens = new ArrayList<>();

    @After
    public void tearDown() {   // the screens would go on taking the next tests' local broadcasts
        screens.forEach(ActivityController::destroy);
    }

    @Test
    public void anEndedOrBannedSessionReturnsToTheStartAndARejectedProfileToItsPage() {
        // 1001: the server ended the token (a logout elsewhere with the same session)
        String[] man = login("0972000041", "male");
        Backend.post(man[0], "v1/account/logout", "{}");
        tapOk(openHome("登入已過期，請重新登入"));
        // PROFILE_REJECTED is absent, read back as the -1 default, because an ended session is not
        // a profile rejection.
        assertEquals(-1, awaitStart().getIntExtra("PROFILE_REJECTED", -1));
        assertEquals("", PrefsHelper.get(app, "jwt", ""));

        // HTTP 403: the operator banned the user
        String[] woman = login("0972000042", "female");
        Backend.get().banUser(woman[1]);
        tapOk(openHome(app.getString(R.string.account_banned)));
        awaitStart();
        assertEquals("", PrefsHelper.get(app, "jwt", ""));

        // 101 / 102: the operator's review rejected the picture or the nickname; the session stays
        String[] photo = login("0972000043", "female");
        Backend.get().rejectProfileField(photo[1], "profile_picture", "照片不符合規範");
        tapOk(openHome("照片不符合規範"));
        assertEquals(1, awaitStart().getIntExtra("PROFILE_REJECTED", -1));
        // The jwt is still this user's token, because only the profile was rejected.
        assertEquals(photo[0], PrefsHelper.get(app, "jwt", ""));
        String[] nickname = login("0972000044", "male");
        Backend.get().rejectProfileField(nickname[1], "nickname", "暱稱不符合規範");
        tapOk(openHome("暱稱不符合規範"));
        assertEquals(2, awaitStart().getIntExtra("PROFILE_REJECTED", -1));
    }

    private static String[] login(String phone, String gender) {
        // Each case calls Backend.freshProcess before creating its user, so all four cases run
        // inside one test.
        Backend.freshProcess();
        // The nickname is 小 plus the phone's last two digits: 0972000041 gives 小41.
        String[] user = Backend.newUser(phone, gender, "小" + phone.substring(8));
        Backend.logInApp(user, gender);
        return user;
    }

    /** Opens the home screen and waits for its dialog with that text. */
    private MaterialDialog openHome(String text) {
        screens.add(Robolectric.buildActivity(MainActivity.class).setup().visible());
        MaterialDialog[] found = new MaterialDialog[1];
        Backend.await("the dialog " + text, () -> {
            // Looks through every shown dialog, not only the latest; the match must be a
            // MaterialDialog that is showing and whose content text is exactly the given text.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof MaterialDialog && d.isShowing()
                        && text.equals(((MaterialDialog) d).getContentView().getText().toString())) {
                    found[0] = (MaterialDialog) d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void tapOk(MaterialDialog dialog) {
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** The StartActivity the dialog's button started (other started intents are skipped). */
    private Intent awaitStart() {
        Intent[] start = new Intent[1];
        Backend.await("the start screen", () -> {
            // Drains the application's queue of started intents, keeping the StartActivity one;
            // the others are consumed and dropped, and the loop ends when the queue returns null.
            for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(StartActivity.class.getName())) {
                    start[0] = i;
                }
            }
            return start[0] != null;
        });
        return start[0];
    }
}
