/*
 * Tests another user's profile screen: what it shows, and whether its follow, block, report, admin
 * and share actions reach the Backend. setUp registers a woman with a full profile and signs the
 * man in. open starts ProfileActivity on her id and waits until both her data and the relation
 * have loaded. The tests then act through the screen and check the server with relation, reportOf
 * and the tracking records. gallery is shared with GalleryTest.
 */
package com.prineto.project.talkwoo.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.prineto.project.talkwoo.Backend;
import com.prineto.project.talkwoo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.Map;

/** Another user's profile, opened as a board row opens it: ProfileActivity with user_id. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Counts up across tests so each user gets a new phone number, such as 0966000001 and then
     * 0966000002.
     */
    private static int phones;
    private String[] woman;
    private String[] man;
    private ProfileActivity profile;

    @Before
    public void setUp() {
        Backend.freshProcess();
        woman = Backend.newUser(phone(), "female", "小雅");
        // The intro, tags, voice and picture give every part of the profile something to show.
        Backend.post(woman[0], "v1/user/updateUserInfo", "{\"intro\":\"喜歡旅行\",\"greeting\":\"嗨\","
                + "\"interest_tags\":[\"電影\",\"美食\"],\"intro_voice_data\":\"//FQgA==\",\"profile_picture_data\":\"/9j/2Q==\"}");
        man = Backend.newUser(phone(), "male", "阿德");
        Backend.logInApp(man, "male");
    }

    private static String phone() {
        return String.format("0966%06d", ++phones);
    }

    private ProfileActivity open() {
        String voice = Backend.get().userInfo(woman[1]).get("intro_voice").getAsString();
        // Registers her voice's URL with a length of 3000 ms so the screen's media player can
        // prepare it under Robolectric.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(3000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("user_id", woman[1]);
        profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().visible().get();
        // Waits for the relation as well as the user, since the follow box and the menu are driven
        // by it.
        Backend.await("the profile", () -> fragment().user != null && fragment().relationViewModel.relation.getValue() != null);
        return profile;
    }

    private ProfileFragment fragment() {
        return (ProfileFragment) profile.fragment;
    }

    @Test
    public void theProfileShowsTheUserAndHerGalleryTabs() {
        Backend.addContent(woman[0], "image/jpeg", "海邊", 0);
        // Priced at 20 and added last, so it is the first photo and is locked for him.
        Backend.addContent(woman[0], "image/jpeg", "夕陽", 20);
        Backend.addContent(woman[0], "video/mp4", "跳舞", 0);
        open();
        // The toolbar title is her nickname.
        assertEquals("小雅", ((TextView) profile.findViewById(R.id.toolbar_title)).getText().toString());
        // The info tab's views appear only after the data has loaded.
        Backend.await("the info tab", () -> profile.findViewById(R.id.tv_intro) != null);
        assertEquals("喜歡旅行", ((TextView) profile.findViewById(R.id.tv_intro)).getText().toString());
        assertEquals("電影", ((TextView) profile.findViewById(R.id.tv_favorite_first)).getText().toString());
        assertEquals("美食", ((TextView) profile.findViewById(R.id.tv_favorite_second)).getText().toString());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.iv_play).getVisibility());   // the intro voice

        TabLayout tabs = profile.findViewById(R.id.tabLayout);
        tabs.getTabAt(1).select();
        RecyclerView photos = gallery(fragment().photoFragment, 2);
        assertEquals("夕陽", ((ProfileGalleryAdapter) photos.getAdapter()).getContents().get(0).getTitle());
        assertTrue(((ProfileGalleryAdapter) photos.getAdapter()).getContents().get(0).isLocked());
        tabs.getTabAt(2).select();
        // Tab 2 holds her single video.
        assertEquals("跳舞", ((ProfileGalleryAdapter) gallery(fragment().videoFragment, 1).getAdapter()).getContents().get(0).getTitle());
    }

    static RecyclerView gallery(androidx.fragment.app.Fragment tab, int size) {
        // Waits until the tab's view exists and its list holds exactly size items.
        Backend.await("the gallery", () -> tab.getView() != null
                && ((RecyclerView) tab.getView().findViewById(R.id.rv_gallery)).getAdapter().getItemCount() == size);
        return tab.getView().findViewById(R.id.rv_gallery);
    }

    @Test
    public void followBlockAndReportReachTheServerAndTheProfileShowsThem() {
        open();
        // Counts the syncLiking broadcasts; it is an array so the receiver can change it.
        int[] syncs = {0};
        LocalBroadcastManager.getInstance(profile).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                syncs[0]++;
            }
        }, new IntentFilter("com.prineto.project.talkwoo.syncLiking"));

        Backend.tap(profile.findViewById(R.id.cb_follow));   // a real tap: the code takes only a pressed box
        // Each change to the follow sends exactly one broadcast.
        Backend.await("the follow", () -> relation().get("is_like").getAsBoolean() && syncs[0] == 1);
        assertTrue(((android.widget.CheckBox) profile.findViewById(R.id.cb_follow)).isChecked());
        Backend.tap(profile.findViewById(R.id.cb_follow));   // a real tap: the code takes only a pressed box
        Backend.await("the unfollow", () -> !relation().get("is_like").getAsBoolean() && syncs[0] == 2);
        assertFalse(((android.widget.CheckBox) profile.findViewById(R.id.cb_follow)).isChecked());

        Toolbar toolbar = profile.findViewById(R.id.toolbar);
        assertFalse(toolbar.getMenu().findItem(R.id.action_ban_user).isVisible());   // not an admin
        // performIdentifierAction runs the item as a tap on the menu would.
        toolbar.getMenu().performIdentifierAction(R.id.action_block, 0);
        Backend.await("the block", () -> relation().get("is_block").getAsBoolean()
                && toolbar.getMenu().findItem(R.id.action_unblock).isVisible());
        assertFalse(toolbar.getMenu().findItem(R.id.action_block).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.action_unblock, 0);
        Backend.await("the unblock", () -> !relation().get("is_block").getAsBoolean()
                && toolbar.getMenu().findItem(R.id.action_block).isVisible());
        // Block and unblock sent one broadcast each, after the two sent by follow and unfollow.
        assertEquals(4, syncs[0]);

        toolbar.getMenu().performIdentifierAction(R.id.action_report, 0);
        MaterialDialog report = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The reason typed into the dialog must reach the server's report, along with the reported
        // user.
        report.getInputEditText().setText("騷擾訊息");
        report.getActionButton(DialogAction.POSITIVE).performClick();
        Backend.await("the report", () -> reportOf(man[1]) != null);
        assertEquals(woman[1], reportOf(man[1]).get("reported_user_id"));
        assertEquals("騷擾訊息", reportOf(man[1]).get("report_reason"));
    }

    @Test
    public void anAdminsBanActionsMarkTheUser() {
        // As an admin, he sees the ban items once the profile has loaded.
        Backend.get().setAdminLevel(man[1], "admin");
        open();
        Toolbar toolbar = profile.findViewById(R.id.toolbar);
        Backend.await("the admin menu", () -> toolbar.getMenu().findItem(R.id.action_ban_user).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.action_ban_avatar, 0);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Rejecting the avatar only flags her picture; her account stays active.
        Backend.await("the rejected picture", () -> Backend.get().userInfo(woman[1]).get("profile_picture_rejected").getAsInt() == 1);
        assertEquals("active", Backend.get().userInfo(woman[1]).get("account_status").getAsString());
        toolbar.getMenu().performIdentifierAction(R.id.action_ban_user, 0);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Banning the user suspends her account.
        Backend.await("the suspension", () -> "suspended".equals(Backend.get().userInfo(woman[1]).get("account_status").getAsString()));
    }

    @Test
    public void sharingRecordsTheTrackingAndOffersTheProfileLink() {
        open();
        profile.findViewById(R.id.iv_share).performClick();
        Backend.await("the chooser", () -> shadowOf(profile).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The text is passed as the message, so a failure shows what was shared.
        assertTrue(text, text.startsWith("快來聊窩找小雅聊天吧！") && text.contains("user_id=" + woman[1] + "&gender=female"));
        // The tracking record arrives asynchronously; it is matched by its type and by both user
        // ids.
        Backend.await("the tracking", () -> {
            for (Map<String, Object> r : Backend.get().trackingRecords()) {
                if ("share_deep_link".equals(r.get("type")) && man[1].equals(r.get("user_id"))
                        && woman[1].equals(r.get("linker_user_id"))) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void aProfileWithoutAPictureIsSharedToo() {
        String[] newcomer = Backend.newUser(phone(), "female", "小靜");   // registered no further than her nickname
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("user_id", newcomer[1]);
        profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().visible().get();
        Backend.await("the profile", () -> fragment().user != null);
        // Sharing still opens the chooser when the profile has no picture.
        profile.findViewById(R.id.iv_share).performClick();
        Backend.await("the chooser", () -> shadowOf(profile).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(profile).getNextStartedActivity().getAction());
    }

    private JsonObject relation() {
        // The server's relation from the man to her, which holds is_like and is_block.
        return Backend.post(man[0], "v1/relation/getRelation", "{\"friend_user_id\":\"" + woman[1] + "\"}");
    }

    private static Map<String, Object> reportOf(String userId) {
        // Returns the first report filed by that user, or null if there is none.
        List<Map<String, Object>> reports = Backend.get().userReports();
        for (Map<String, Object> r : reports) {
            if (userId.equals(r.get("user_id"))) {
                return r;
            }
        }
        return null;
    }
}
