/*
 * Tests unlocking another user's paid content with points, first through the screens and then on
 * the server directly. setUp registers the woman and signs the man in to the app. The first test
 * goes from her profile's photo tab into GalleryActivity and unlocks there. The second posts
 * unLockContent and reads the contents and the unlock ranking to check who paid and what stays
 * locked.
 */
package com.prineto.project.talkwoo.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.prineto.project.talkwoo.Backend;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.gallery.GalleryActivity;
import com.prineto.project.talkwoo.quickbilling.QuickBillingFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Another user's paid gallery: a tile opens GalleryActivity, where a locked item is unlocked with points. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * Counts up across tests so each user gets a new phone number, such as 0966100001 and then
     * 0966100002.
     */
    private static int phones;
    private String[] woman;
    private String[] man;

    @Before
    public void setUp() {
        Backend.freshProcess();
        woman = Backend.newUser(phone(), "female", "小晴");
        man = Backend.newUser(phone(), "male", "阿傑");   // 100 points from registering
        Backend.logInApp(man, "male");
    }

    private static String phone() {
        return String.format("09661%05d", ++phones);
    }

    @Test
    public void aTileOpensTheGalleryWhereUnlockingMovesThePointsOrOffersTheTopUp() {
        // Priced at 200 and 50 while he has 100: he can afford one and not the other.
        Backend.addContent(woman[0], "image/jpeg", "貴的", 200);
        Backend.addContent(woman[0], "image/jpeg", "花園", 50);   // newest: the first tile
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("user_id", woman[1]);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, open).setup().visible().get();
        ProfileFragment fragment = (ProfileFragment) profile.fragment;
        Backend.await("the profile", () -> fragment.user != null);
        ((TabLayout) profile.findViewById(R.id.tabLayout)).getTabAt(1).select();
        RecyclerView tiles = ProfileTest.gallery(fragment.photoFragment, 2);

        // The first tile must lie fully inside the list, because the tap lands at the tile's
        // position.
        Backend.await("the tiles", () -> tiles.getChildCount() == 2 && tiles.getChildAt(0).getBottom() <= tiles.getHeight());
        assertEquals(View.VISIBLE, tiles.getChildAt(0).findViewById(R.id.iv_lock).getVisibility());

        View tile = tiles.getChildAt(0);
        Backend.tapInside(tiles, tile);
        Intent started = shadowOf(profile).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), started.getComponent().getClassName());
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, started).setup().visible().get();
        assertEquals("花園", gallery.tv_content_title.getText().toString());
        // The button shows the price of the current item.
        assertEquals("使用 50 點解鎖", gallery.btn_unlock.getText().toString());

        gallery.btn_unlock.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Backend.await("the unlock", () -> gallery.btn_unlock.getVisibility() == View.GONE);
        // 100 - 50 leaves him 50, and 0 + 50 gives her 50.
        assertEquals(50, Backend.get().userInfo(man[1]).get("points").getAsInt());
        assertEquals(50, Backend.get().userInfo(woman[1]).get("points").getAsInt());
        // The tile on the profile is refreshed as well and loses its lock.
        Backend.await("the unlocked tile", () -> tiles.getChildAt(0).findViewById(R.id.iv_lock).getVisibility() == View.GONE);

        gallery.view_pager.setCurrentItem(1, false);   // 200 points: more than he has
        assertEquals("使用 200 點解鎖", gallery.btn_unlock.getText().toString());
        gallery.btn_unlock.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming a 200-point unlock with 50 points opens the quick-billing fragment instead of
        // charging.
        Backend.await("the top-up", () -> gallery.getSupportFragmentManager()
                .findFragmentByTag(QuickBillingFragment.class.getSimpleName()) != null);
        // His balance is unchanged because nothing was taken.
        assertEquals(50, Backend.get().userInfo(man[1]).get("points").getAsInt());
    }

    @Test
    public void anUnlockIsPaidOnceStaysUnlockedAndNeedsEnoughPoints() {
        // The content id returned by addContent is what the unlock request names.
        String id = Backend.addContent(woman[0], "video/mp4", "舞蹈", 60).get("content_id").getAsString();
        String unlock = "{\"content_id\":\"" + id + "\",\"content_amount\":\"60\"}";
        // is_lock depends on who is looking: the item is locked for him.
        assertEquals(1, contentOf(man[0]).get("is_lock").getAsInt());
        assertEquals(0, contentOf(woman[0]).get("is_lock").getAsInt());   // her own

        // The first unlock takes 60 of his 100 points, leaving 40.
        assertEquals(40, Backend.post(man[0], "v1/point_transaction/unLockContent", unlock).get("points").getAsInt());
        // A second unlock of the same item answers the same 40, so he pays only once.
        assertEquals(40, Backend.post(man[0], "v1/point_transaction/unLockContent", unlock).get("points").getAsInt());
        assertEquals(60, Backend.get().userInfo(woman[1]).get("points").getAsInt());
        assertEquals(0, contentOf(man[0]).get("is_lock").getAsInt());
        assertEquals(60, unlockRankingPoints(woman[1]));   // both movements are recorded

        // A new man starts with 100 points, and taking 50 leaves him 50, below the price of 60.
        String[] poor = Backend.newUser(phone(), "male", "阿窮");
        Backend.get().addPoints(poor[1], -50);
        JsonObject refused = Backend.post(poor[0], "v1/point_transaction/unLockContent", unlock);
        // The unlock is refused with result 1002; neither balance moves and the item stays locked
        // for him.
        assertEquals("1002", refused.get("result").getAsString());
        assertEquals(50, Backend.get().userInfo(poor[1]).get("points").getAsInt());
        assertEquals(60, Backend.get().userInfo(woman[1]).get("points").getAsInt());
        assertEquals(1, contentOf(poor[0]).get("is_lock").getAsInt());
    }

    private JsonObject contentOf(String token) {
        // The first of her videos as the given viewer sees it; this test adds only one.
        JsonObject answer = Backend.post(token, "v1/content/getContents",
                "{\"user_id\":\"" + woman[1] + "\",\"content_type\":\"video/mp4\",\"use_type\":\"home_page\"}");
        return answer.getAsJsonArray("content_infos").get(0).getAsJsonObject();
    }

    private int unlockRankingPoints(String userId) {
        // Reads the daily unlock ranking, always requested as the man, and looks up the given
        // user's row.
        JsonArray rows = Backend.post(man[0], "v1/ranking/getUnlock", "{\"frequency\":\"daily\",\"count\":1000}")
                .getAsJsonArray("data_infos");
        for (JsonElement row : rows) {
            if (userId.equals(row.getAsJsonObject().getAsJsonObject("user_info").get("user_id").getAsString())) {
                return row.getAsJsonObject().get("top_points").getAsInt();
            }
        }
        // Returns 0 when the user has no row in the ranking.
        return 0;
    }
}
