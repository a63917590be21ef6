/*
 * Tests guardian bidding on a woman's profile, through the GuardFragment opened from her profile
 * and through direct calls to the bidding and guardians endpoints. Each test starts with three new
 * users: the woman, a first man who is already her guardian at 500 points, and a bidder logged
 * into the app. The tests check the suggested next bid, the refusal of bids that are not higher or
 * cannot be paid, the point movements, paging of past guardians, and a guardian running out once
 * the backend clock is moved eight days ahead.
 */
package com.prineto.project.talkwoo.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.prineto.project.talkwoo.Backend;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.profile.ProfileActivity;
import com.prineto.project.talkwoo.profile.ProfileFragment;
import com.prineto.project.talkwoo.quickbilling.QuickBillingFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Clock;
import java.time.Duration;

/** Guardian bidding from a woman's profile (its guardian avatar opens GuardFragment), and its rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuardTest {

    /** A 1×1 PNG, as a profile picture. */
    private static final String PICTURE = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    /**
     * Static, so the count carries over between tests and each test's users get phone numbers not
     * used before, e.g. the second test runs gets 00004 to 00006.
     */
    private static int users;   // the one server outlives each test: new users for each

    private String[] woman;
    private String[] first;
    private String[] bidder;

    @Before
    public void setUp() {
        Backend.freshProcess();
        woman = Backend.newUser(String.format("09670%05d", ++users), "female", "小美");
        first = Backend.newUser(String.format("09670%05d", ++users), "male", "阿強");
        bidder = Backend.newUser(String.format("09670%05d", ++users), "male", "小明");
        // Gives the bidder a profile picture, so the first test can wait for a bitmap on the
        // guardian avatar after he wins.
        Backend.post(bidder[0], "v1/user/updateUserInfo", "{\"profile_picture_data\":\"" + PICTURE + "\"}");
        Backend.get().addPoints(first[1], 900);   // 1000 points
        // Setup stops at once unless this opening bid is accepted, because every test relies on
        // him being her guardian at 500.
        assertEquals("0000", bid(first, woman, 500).get("result").getAsString());
        Backend.logInApp(bidder, "male");
    }

    /**
     * Bids as who straight through the endpoint, without the UI; the angel's id is sent as a JSON
     * string and the amount as a number.
     */
    private static JsonObject bid(String[] who, String[] angel, int points) {
        return Backend.post(who[0], "v1/point_transaction/biddingAngel",
                "{\"angel_user_id\":\"" + angel[1] + "\",\"bidding_amount\":" + points + "}");
    }

    /** Her profile, with GuardFragment opened from the guardian avatar once the current guardian shows. */
    private GuardFragment openGuard(ProfileActivity profile) {
        ProfileFragment fragment = (ProfileFragment) profile.fragment;
        // The avatar is tapped only once the profile's user has loaded, so that load is awaited
        // first.
        Backend.await("the profile", () -> fragment.user != null);
        profile.findViewById(R.id.iv_guard_avatar).performClick();
        // The dialog sits in the profile fragment's child manager under ProfileFragment's simple
        // name as its tag.
        Backend.await("the guard dialog", () -> fragment.getChildFragmentManager()
                .findFragmentByTag(ProfileFragment.class.getSimpleName()) instanceof GuardFragment);
        GuardFragment guard = (GuardFragment) fragment.getChildFragmentManager()
                .findFragmentByTag(ProfileFragment.class.getSimpleName());
        // Waiting for the current guardian's nickname also means the fragment's view and its
        // prefilled bid are ready.
        Backend.await("the current guardian", () -> guard.getView() != null
                && "阿強".contentEquals(guard.tv_nickname.getText()));
        return guard;
    }

    /**
     * Types the amount, taps bid, then confirms the dialog that the tap opens, read as the latest
     * dialog.
     */
    private static void confirmBid(GuardFragment guard, int points) {
        guard.edit_bid.setText(String.valueOf(points));
        guard.getView().findViewById(R.id.btn_bid).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void aHigherBidFromTheProfileMakesTheBidderTheGuardianAndMovesThePoints() {
        Backend.get().addPoints(bidder[1], 900);   // 1000 points
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("user_id", woman[1]);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, open).setup().visible().get();
        GuardFragment guard = openGuard(profile);
        // Prefilled with the current 500 plus 100.
        assertEquals("600", guard.edit_bid.getText().toString());   // the current bid + 100

        // The prefilled 600 is bid unchanged.
        guard.getView().findViewById(R.id.btn_bid).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Backend.await("the new guardian", () -> "小明".contentEquals(guard.tv_nickname.getText()));
        assertEquals(first[1], guard.adapter.getUserId(0));   // the outbid guardian heads the past list
        // 1000 - 600 = 400.
        assertEquals(400, Backend.get().userInfo(bidder[1]).get("points").getAsInt());
        assertEquals(0, Backend.get().userInfo(woman[1]).get("points").getAsInt());   // she earns nothing
        JsonObject shown = Backend.post(bidder[0], "v1/user/getUserInfo", "{\"user_id\":\"" + woman[1] + "\"}")
                .getAsJsonObject("user_info").getAsJsonObject("guardian_info");
        assertEquals(bidder[1], shown.get("guardian_user_id").getAsString());
        assertEquals(600, shown.get("bid_points").getAsInt());

        // the profile's guardian avatar now shows the bidder's picture
        ImageView avatar = profile.findViewById(R.id.iv_guard_avatar);
        // The picture loads asynchronously, so the test waits for a bitmap drawable rather than
        // checking at once.
        Backend.await("the guardian's avatar", () -> avatar.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void aBidNotHigherIsRefusedWithTheCurrentGuardianAndTooFewPointsOpensTheTopUp() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("user_id", woman[1]);
        GuardFragment guard = openGuard(Robolectric.buildActivity(ProfileActivity.class, open).setup().visible().get());

        // Equal to the current bid, so it is refused, and the reply must suggest 600.
        confirmBid(guard, 500);
        Backend.await("the suggestion", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString().contains("600"));
        // Above 500, but the bidder cannot pay it, so the quick top-up opens instead of a bid.
        confirmBid(guard, 700);   // his 100 points
        Backend.await("the quick top-up", () -> guard.getChildFragmentManager()
                .findFragmentByTag(QuickBillingFragment.class.getSimpleName()) != null);
        // Neither refused bid took points or changed the guardian.
        assertEquals(100, Backend.get().userInfo(bidder[1]).get("points").getAsInt());
        assertEquals(first[1], current(woman).get("guardian_user_id").getAsString());
    }

    @Test
    public void earlierGuardiansPastTheFirstPageLoadWhenTheListIsScrolledToItsEnd() {
        Backend.get().addPoints(first[1], 9000);
        Backend.get().addPoints(bidder[1], 9000);
        // Odd rounds are the bidder's and even rounds the first man's, each one point above the
        // last (501 to 532). With the setup's bid that makes 32 outbid guardians, and the even
        // 32nd round leaves the first man as guardian.
        for (int i = 1; i <= 32; i++) {   // 32 past guardians, 30 to a page; he is the guardian again
            assertEquals("0000", bid(i % 2 == 1 ? bidder : first, woman, 500 + i).get("result").getAsString());
        }
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("user_id", woman[1]);
        GuardFragment guard = openGuard(Robolectric.buildActivity(ProfileActivity.class, open).setup().visible().get());
        // A page holds 30, so two remain for the next page.
        Backend.await("the first page", () -> guard.adapter.getData().size() == 30);

        // Scrolling to the last loaded row, index 29, is what loads the next page.
        guard.rv_successive_protector.scrollToPosition(29);
        Backend.await("the second page", () -> guard.adapter.getData().size() == 32);
    }

    private JsonObject current(String[] angel) {
        // With guardian_type=new the reply holds the current guardian, and has no guardian_info
        // when there is none.
        JsonObject data = Backend.post(bidder[0], "v1/relation/guardians?user_id=" + angel[1] + "&guardian_type=new", "{}")
                .getAsJsonObject("data");
        return data.has("guardian_info") ? data.getAsJsonObject("guardian_info") : null;
    }

    private JsonArray past(String[] angel, int count, int page) {
        // Pages start at 0 and hold count entries each.
        return Backend.post(bidder[0], "v1/relation/guardians?user_id=" + angel[1] + "&guardian_type=past&count="
                + count + "&now_page=" + page, "{}").getAsJsonObject("data").getAsJsonArray("past_guardian_infos");
    }

    @Test
    public void outbidAndRunOutGuardiansBecomePastOnesLatestFirst() {
        Backend.get().addPoints(bidder[1], 900);
        Backend.get().addPoints(first[1], 2);
        // Refused with 1013 because it only equals the current 500.
        assertEquals("1013", bid(bidder, woman, 500).get("result").getAsString());   // not higher
        assertEquals("0000", bid(bidder, woman, 501).get("result").getAsString());
        assertEquals("0000", bid(first, woman, 502).get("result").getAsString());
        assertEquals(first[1], current(woman).get("guardian_user_id").getAsString());
        // With one entry per page, page 0 holds the latest outbid guardian (the bidder at 501) and
        // page 1 the one before (the first man at 500).
        assertEquals(bidder[1], past(woman, 1, 0).get(0).getAsJsonObject().get("guardian_user_id").getAsString());
        assertEquals(first[1], past(woman, 1, 1).get(0).getAsJsonObject().get("guardian_user_id").getAsString());
        assertEquals(500, past(woman, 1, 1).get(0).getAsJsonObject().get("bid_points").getAsInt());
        assertEquals(2, past(woman, 30, 0).size());

        // Eight days on, the first man's guardianship has run out: there is no current guardian,
        // three past ones, and none shown on her profile.
        Backend.get().setClock(Clock.offset(Clock.systemUTC(), Duration.ofDays(8)));
        try {
            assertNull(current(woman));
            assertEquals(3, past(woman, 30, 0).size());
            assertFalse(Backend.post(bidder[0], "v1/user/getUserInfo", "{\"user_id\":\"" + woman[1] + "\"}")
                    .getAsJsonObject("user_info").has("guardian_info"));
            assertEquals("0000", bid(bidder, woman, 1).get("result").getAsString());   // no guardian: any bid
        } finally {
            // Restoring the real clock in finally means a failed assert cannot leave later tests
            // eight days ahead.
            Backend.get().setClock(null);
        }
        // 1000 - 501 - 1; the refused bid of 500 took nothing.
        assertEquals(1000 - 501 - 1, Backend.get().userInfo(bidder[1]).get("points").getAsInt());
    }
}
