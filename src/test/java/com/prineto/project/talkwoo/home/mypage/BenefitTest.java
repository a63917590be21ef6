/*
 * Exercises a woman's benefit page end to end. Her route runs from my page's benefit row into
 * InfoActivity, then through the rate slider, and on to the payout account form in PayoutActivity
 * with its camera and crop steps. It ends with the payout application. setUp gives each test a
 * fresh backend and a new user with a picture, whose number ends in a counter, and credits her
 * 1200 points. openBenefit is the shared path in: it sets the video-call switch as asked, stops
 * MainActivity, and builds InfoActivity from the intent the row started. Tests check both the
 * screen and what the backend's userInfo holds.
 */
package com.prineto.project.talkwoo.home.mypage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.prineto.project.talkwoo.Backend;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.home.mypage.info.InfoActivity;
import com.prineto.project.talkwoo.home.mypage.info.benefit.BenefitFragment;
import com.prineto.project.talkwoo.home.mypage.info.benefit.payout.PayoutActivity;
import com.prineto.project.talkwoo.home.mypage.info.benefit.payout.account.PayoutAccountFragment;
import com.prineto.project.talkwoo.main.MainActivity;
import com.prineto.project.talkwoo.views.CircularSlider;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.OutputStream;

import app.common.PrefsHelper;

/** A woman's earnings and payout, from the my-page tab's benefit row. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BenefitTest {

    /**
     * Static, so it keeps counting across the tests of a run and each setUp gets a different
     * number.
     */
    private static int next;
    private String[] woman;

    @Before
    public void setUp() {
        Backend.freshProcess();
        woman = MyPageTest.newUserWithPicture("096430000" + next++, "female", "小芳");
        Backend.get().addPoints(woman[1], 1200);   // NT$360, above the NT$300 to cash out
        Backend.logInApp(woman, "female");
    }

    /** My page as she sees it, then the benefit page its row opens (MainActivity goes to the background). */
    private ActivityController<InfoActivity> openBenefit(boolean videoCalls) {
        // MyPageTest's helpers launch the main screen and bring up the my-page tab.
        ActivityController<MainActivity> main = MyPageTest.startMain();
        MyPageFragment page = MyPageTest.openMyPage(main.get());
        // For a woman the store row is hidden and the video-call row shown; both are checked
        // before any click.
        assertEquals(View.GONE, page.container_store.getVisibility());
        assertEquals(View.VISIBLE, page.container_video_call.getVisibility());
        // Clicks only when the switch differs from the requested state, then waits until the
        // server's is_call_video reads 1 for true or 0 for false.
        if (page.switch_video_call.isChecked() != videoCalls) {
            page.container_video_call.performClick();
            Backend.await("video calls", () -> Backend.get().userInfo(woman[1]).get("is_call_video").getAsInt() == (videoCalls ? 1 : 0));
        }
        page.container_benefit.performClick();
        // The row's intent is captured, not followed; its extra_info must be the benefit-and-rate
        // string resource that picks InfoActivity's page.
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(R.string.mypage_benefit_and_rate, open.getIntExtra("extra_info", -1));
        // MainActivity is paused and stopped before InfoActivity is built, as when one screen
        // replaces another.
        main.pause().stop();
        ActivityController<InfoActivity> info = Robolectric.buildActivity(InfoActivity.class, open).setup().visible();
        // The page's values are read only after its view model has produced its first
        // user-and-config value.
        Backend.await("the earnings", () -> benefit(info).viewModel.getUserAndConfig().getValue() != null);
        return info;
    }

    private static BenefitFragment benefit(ActivityController<InfoActivity> info) {
        // The cast holds only while InfoActivity was opened with the benefit page's extra.
        return (BenefitFragment) info.get().currentFragment;
    }

    @Test
    public void earningsShowTheRatesSetThemAndThePayoutAccountAndApplicationReachTheServer() throws IOException {
        ActivityController<InfoActivity> info = openBenefit(false);
        BenefitFragment page = benefit(info);
        assertEquals("30 點/每分鐘", page.tv_audio_num_per.getText().toString());
        assertEquals("60 點/每分鐘", page.tv_video_num_per.getText().toString());
        // each rate under its own label
        ViewGroup rows = (ViewGroup) page.tv_audio_num_per.getParent();
        assertEquals("設定語音費率", ((TextView) rows.getChildAt(rows.indexOfChild(page.tv_audio_num_per) - 1)).getText().toString());
        assertEquals("設定視訊費率", ((TextView) rows.getChildAt(rows.indexOfChild(page.tv_video_num_per) - 1)).getText().toString());
        // 1200 points show as $360, and 200 points later give NT$60: 0.3 cash per point.
        assertEquals("1200", page.tv_points.getText().toString());
        assertEquals("$360", page.tv_cash.getText().toString());
        assertEquals(View.VISIBLE, page.layout_account.getVisibility());

        // the video rate's slider (40…120 by 20) moved half a turn from 60: 80
        page.requireView().findViewById(R.id.tv_video_call).performClick();
        Backend.await("the slider", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog slider = (AlertDialog) ShadowDialog.getLatestDialog();
        CircularSlider circle = slider.findViewById(R.id.circularSlider);
        // A touch 10 pixels straight below the centre is what the slider reads as the half turn.
        circle.updateAngleFromTouch(circle.centerX, circle.centerY + 10);
        slider.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // contentEquals compares the CharSequence from getText without converting it to a String.
        Backend.await("the new rate", () -> "80 點/每分鐘".contentEquals(page.tv_video_num_per.getText()));
        assertEquals(80, Backend.get().userInfo(woman[1]).get("call_video_points_per_minute").getAsInt());
        // The new rate must also reach the call_video_rate preference; 0 is returned if it was
        // never written.
        assertEquals(80, (int) PrefsHelper.get(info.get(), "call_video_rate", 0));

        // the payout account form, reached by scrolling down: an empty branch is refused, then the whole form with both ID photos goes
        MyPageTest.swipeToAndTap(page.layout_account);
        Intent open = shadowOf(info.get()).getNextStartedActivity();
        // InfoActivity is only stopped, not destroyed, so the same page can be resumed after the
        // approval.
        info.pause().stop();
        PayoutActivity payout = Robolectric.buildActivity(PayoutActivity.class, open).setup().visible().get();
        PayoutAccountFragment form = (PayoutAccountFragment) payout.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        // Ten banks are offered; index 4 must be the one sent as bank_account_bank_name.
        assertEquals(10, form.spinner_bank.getCount());
        form.spinner_bank.setSelection(4);
        // The branch is left empty so that the first submit is refused.
        String[] fields = {"", "12345678901234", "王小芳", "A223456789", "台北市信義路 1 號", "fang@example.com"};
        int[] ids = {R.id.edit_branch, R.id.edit_account_number, R.id.edit_account_name, R.id.edit_id, R.id.edit_address, R.id.edit_email};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) form.requireView().findViewById(ids[i])).setText(fields[i]);
        }
        // Camera permission is granted up front, so clicking each ID side leads straight to the
        // camera intent.
        shadowOf(payout.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        for (View side : new View[] {form.btn_id_front, form.btn_id_back}) {
            side.performClick();
            takePictureAndCrop(payout, form);
        }
        form.btn_next.performClick();
        assertEquals("請輸入銀行分行", form.edit_branch.getError().toString());
        // The refused submit must leave the server's pending-account flag at 0.
        assertEquals(0, Backend.get().userInfo(woman[1]).get("payout_info_need_review").getAsInt());
        form.edit_branch.setText("信義分行");
        shadowOf(Looper.getMainLooper()).idle();   // ButterKnife takes one click a frame
        form.btn_next.performClick();
        Backend.await("the account", () -> Backend.get().userInfo(woman[1]).get("payout_info_need_review").getAsInt() == 1);
        JsonObject sent = Backend.get().userInfo(woman[1]);
        assertEquals("(008) 華南商業銀行", sent.get("bank_account_bank_name").getAsString());
        assertEquals("信義分行", sent.get("bank_account_branch_name").getAsString());
        assertEquals("A223456789", sent.get("id_number").getAsString());
        // Each field holding a /files/ path shows that both ID photos were uploaded.
        assertTrue(sent.get("id_card_picture").getAsString().contains("/files/"));
        assertTrue(sent.get("id_card_picture_second").getAsString().contains("/files/"));

        // approved by the operator, she applies for her payout
        Backend.get().reviewPayoutInfo(woman[1], true);
        // Resuming after the operator's approval lets the page load the verified account status.
        info.resume();
        Backend.await("the approval", () -> page.tv_account_status.getText().toString().equals(info.get().getString(R.string.account_state_verify_success)));
        page.btn_payout.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Backend.await("the application", () -> page.btn_payout.getVisibility() == View.GONE);
        assertEquals(1, Backend.get().userInfo(woman[1]).get("is_payout_apply").getAsInt());
        assertEquals(info.get().getString(R.string.payout_verifying), page.tv_cash_out_hint.getText().toString());
    }

    @Test
    public void thePayoutButtonComesBackOnceHerCashReachesTheMinimum() {
        // At 200 points the cash is below the minimum, so the payout button starts hidden.
        Backend.get().addPoints(woman[1], -1000);   // 200 points: NT$60
        ActivityController<InfoActivity> info = openBenefit(false);
        BenefitFragment page = benefit(info);
        assertEquals(View.GONE, page.btn_payout.getVisibility());
        Backend.get().addPoints(woman[1], 1000);   // earned while the page is open
        // Pausing and resuming makes the page load again; 1200 points again give NT$360, so the
        // button returns, the hint hides and the rule row shows.
        info.pause().resume();
        Backend.await("the payout button", () -> page.btn_payout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.tv_cash_out_hint.getVisibility());
        assertEquals(View.VISIBLE, page.layout_rule.getVisibility());
    }

    /** The camera writes a picture where the form asked, and the cropper crops it. */
    private static void takePictureAndCrop(PayoutActivity payout, PayoutAccountFragment form) throws IOException {
        ShadowActivity host = shadowOf(payout);
        shadowOf(Looper.getMainLooper()).idle();   // the granted permission's answer
        // Takes the pending camera request so its result can be delivered back with receiveResult.
        Intent camera = host.getNextStartedActivityForResult().intent;
        // The JPEG is written to form.imageUri, the location the form gave the camera; a blank 40
        // by 30 bitmap is enough.
        try (OutputStream out = payout.getContentResolver().openOutputStream(form.imageUri)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera result carries an empty intent because the picture is already at imageUri.
        host.receiveResult(camera, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        Intent cropIntent = host.getNextStartedActivityForResult().intent;
        // CropImageActivity runs for real on the form's crop intent, and its result intent is
        // returned to the payout screen.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        host.receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        // Idled so the form takes in the cropped picture before the next side is clicked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theBenefitRowIsAWomansAndAnAgencysWomanSeesHerRatesWithoutTheCashRows() {
        // Her company code makes her an agency's woman.
        Backend.get().setCompanyCode(woman[1], "123");
        BenefitFragment page = benefit(openBenefit(true));
        assertEquals("30 點/每分鐘", page.tv_audio_num_per.getText().toString());
        // None of the four cash and payout rows may show for her.
        for (View row : new View[] {page.layout_cash, page.layout_rule, page.layout_account, page.layout_record}) {
            assertEquals(View.GONE, row.getVisibility());
        }
        // openBenefit(true) must have turned video calls on at the server.
        assertEquals(1, Backend.get().userInfo(woman[1]).get("is_call_video").getAsInt());
    }
}
