/*
 * Opens InfoActivity on each of my page's info pages, using a string resource in extra_info, and
 * checks lists and forms against what the backend holds. setUp creates a man and a woman and logs
 * the man in. Transactions and relations are seeded through Backend.post as each user, and the
 * invoice is typed into its form. rows and texts flatten a loaded RecyclerView into one text line
 * per row, which the tests search by substring. history calls the point-transaction endpoint
 * directly, two entries a page, to check order and paging without the UI. Other tests follow
 * clicks to ProfileActivity, web pages and the introduction tour through the intents they start.
 */
package com.prineto.project.talkwoo.home.mypage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.prineto.project.talkwoo.Backend;
import com.prineto.project.talkwoo.GeneralWebViewActivity;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.home.mypage.info.InfoActivity;
import com.prineto.project.talkwoo.home.mypage.info.invoice.InvoiceFragment;
import com.prineto.project.talkwoo.home.mypage.info.relation.RelationFragment;
import com.prineto.project.talkwoo.home.mypage.info.transaction.TransactionFragment;
import com.prineto.project.talkwoo.home.mypage.info.transaction.TransactionPagerFragment;
import com.prineto.project.talkwoo.profile.ProfileActivity;
import com.prineto.project.talkwoo.profile.ProfileFragment;
import com.prineto.project.talkwoo.start.introduction.IntroductionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** My page's rows as they open InfoActivity: transactions, relations, invoice and about. */
@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {

    /**
     * Index 0 is what Backend.post is called with for that user's requests; index 1 is the user
     * id.
     */
    private String[] man;
    private String[] woman;

    @Before
    public void setUp() {
        Backend.freshProcess();
        man = Backend.newUser("0965000001", "male", "阿凱");   // the register bonus: his first gain
        woman = Backend.newUser("0965000002", "female", "小雯");
        Backend.logInApp(man, "male");
    }

    @Test
    public void theTradingRecordListsGainsAndCostsWithTheCall() {
        long t = System.currentTimeMillis();
        // The last two times are 125 000 ms apart, matching the posted duration of 125 and the
        // cost row's 2 minutes 5 seconds.
        String call = Backend.get().recordCall(man[1], woman[1], "call", "answer_call", t, t + 1000, t + 126_000);
        Backend.post(man[0], "v1/point_transaction/sendCallPoints", "{\"call_id\":\"" + call
                + "\",\"call_type\":\"call\",\"amount\":30,\"duration\":125,\"points_per_minute\":15}");
        // The purchase is marked paid before the verify request that names the same tx- token.
        Backend.get().markPurchasePaid("tx-" + man[1], "talkwoo_170");
        Backend.post(man[0], "v1/purchase/verifyGooglePurchasePoint", "{\"os\":\"Android\",\"product_id\":\"talkwoo_170\","
                + "\"order_id\":\"GPA.tx\",\"purchase_token\":\"tx-" + man[1] + "\",\"developer_payload\":\"\"}");

        InfoActivity info = open(R.string.mypage_trading_record);
        TransactionPagerFragment pager = (TransactionPagerFragment) info.currentFragment;
        assertEquals(2, pager.tabLayout.getTabCount());   // a man has both pages
        // The adapter's fragment list gives both pages directly: index 0 gains, index 1 costs.
        List<Fragment> pages = ((TransactionPagerFragment.TransactionPagerAdapter) pager.viewPager.getAdapter()).fragments;
        String gains = rows(((TransactionFragment) pages.get(0)).recycler_view);
        // The register bonus is a system entry worth 100; the point purchase appears as a second
        // gain.
        assertTrue(gains, gains.contains("系統通知") && gains.contains("註冊贈送點數") && gains.contains("100") && gains.contains("購買點數"));
        // Page 1 is selected without animation before its list is read.
        pager.viewPager.setCurrentItem(1, false);
        String costs = rows(((TransactionFragment) pages.get(1)).recycler_view);
        assertTrue(costs, costs.contains("小雯") && costs.contains("語音通話 2 分鐘 5 秒") && costs.contains("30"));
    }

    @Test
    public void aRotationKeepsTheTradingRecordOnItsChosenPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfoActivity.class)
                .putExtra("extra_info", R.string.mypage_trading_record);
        ActivityController<InfoActivity> info = Robolectric.buildActivity(InfoActivity.class, intent).setup().visible();
        ((TransactionPagerFragment) info.get().currentFragment).viewPager.setCurrentItem(1, false);   // the costs
        // recreate rebuilds the activity as a rotation would; the new pager must come back on the
        // costs page.
        info.recreate();
        assertEquals(1, ((TransactionPagerFragment) info.get().currentFragment).viewPager.getCurrentItem());
    }

    @Test
    public void theHistorySortsMovementsByTypeNewestFirstPageByPage() {
        // Three video-call costs of 10, 20 and 30 points; the woman then redeems the first call
        // for 8.
        for (int i = 1; i <= 3; i++) {
            Backend.post(man[0], "v1/point_transaction/sendCallPoints", "{\"call_id\":\"tx-" + man[1] + "-" + i
                    + "\",\"call_type\":\"call_video\",\"amount\":" + (10 * i) + ",\"duration\":60,\"points_per_minute\":10}");
        }
        Backend.post(woman[0], "v1/point_transaction/redeemCallPoints", "{\"call_id\":\"tx-" + man[1]
                + "-1\",\"call_type\":\"call_video\",\"amount\":8,\"duration\":60,\"points_per_minute\":8}");

        // With count 2, page 0 holds the newest two costs, 30 then 20, with has_more 1; page 1
        // holds only 10 with has_more 0.
        JsonObject first = history(man, "cost", 0);
        JsonObject second = history(man, "cost", 1);
        assertEquals("[30,20]", amounts(first) + "");
        assertEquals(1, first.get("has_more").getAsInt());
        assertEquals("[10]", amounts(second) + "");
        assertEquals(0, second.get("has_more").getAsInt());
        // His only gain is the register bonus, and he has no payout costs.
        JsonObject bonus = history(man, "gain", 0).getAsJsonArray("point_transactions").get(0).getAsJsonObject();
        assertEquals(1, bonus.get("is_system").getAsInt());
        assertEquals(100, bonus.get("amount").getAsInt());
        assertEquals(1, history(man, "gain", 0).getAsJsonArray("point_transactions").size());
        assertEquals(0, history(man, "payout_cost", 0).getAsJsonArray("point_transactions").size());
        // The woman's redeemed call comes back as a video-call gain carrying the 60-second
        // duration in call_metadata.
        JsonObject redeemed = history(woman, "gain", 0).getAsJsonArray("point_transactions").get(0).getAsJsonObject();
        assertEquals("視訊通話", redeemed.get("point_transaction_reason").getAsString());
        assertEquals(60, redeemed.getAsJsonObject("call_metadata").get("duration").getAsInt());
        assertEquals("1000", history(man, "all", 0).get("result").getAsString());
    }

    @Test
    public void theRelationListsShowTheServersRelationsAndAnUnblockLeavesTheList() {
        String[] fan = Backend.newUser("0965000003", "female", "小芸");
        // He follows the woman, the third user follows him, and then he blocks that third user.
        Backend.post(man[0], "v1/relation/updateRelation", "{\"friend_user_id\":\"" + woman[1] + "\",\"like\":\"1\"}");
        Backend.post(fan[0], "v1/relation/updateRelation", "{\"friend_user_id\":\"" + man[1] + "\",\"like\":\"1\"}");
        Backend.post(man[0], "v1/relation/updateRelation", "{\"friend_user_id\":\"" + fan[1] + "\",\"block\":\"1\"}");
        // A follow row reads name then age, and the woman's row comes first.
        assertTrue(rows(relationList(open(R.string.mypage_follows))).startsWith("小雯 25歲"));
        assertTrue(rows(relationList(open(R.string.mypage_fans))).isEmpty());   // his block hides her

        InfoActivity blocks = open(R.string.mypage_blocks);
        RecyclerView list = relationList(blocks);
        assertTrue(rows(list).startsWith("小芸"));
        // Clicking the blocked row opens that user's profile, with her id as user_id.
        list.getChildAt(0).performClick();
        Intent opened = shadowOf(blocks).getNextStartedActivity();
        assertEquals(fan[1], opened.getStringExtra("user_id"));
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, opened).setup().visible().get();
        ProfileFragment page = (ProfileFragment) profile.fragment;
        // The unblock action is used only after the profile's relation has loaded.
        Backend.await("the relation", () -> page.relationViewModel.relation.getValue() != null);
        page.toolbar.getMenu().performIdentifierAction(R.id.action_unblock, 0);
        // The blocks list from the earlier screen must refresh to its empty view with the
        // no-blocked-users text; the null check covers a list with no children yet.
        Backend.await("the emptied list", () -> {
            TextView empty = list.getChildCount() == 0 ? null : list.getChildAt(0).findViewById(R.id.tv_error);
            return empty != null && "目前沒有封鎖的用戶".equals(empty.getText().toString());
        });
        // Once unblocked, she is back in his fans list.
        assertTrue(rows(relationList(open(R.string.mypage_fans))).startsWith("小芸"));
    }

    @Test
    public void theSavedInvoiceComesBackIntoItsFields() {
        int[] fields = {R.id.edit_receiver_name, R.id.edit_receiver_address, R.id.edit_postal_code,
                R.id.edit_vat_number, R.id.edit_company_name, R.id.edit_email};
        String[] typed = {"王阿凱", "台北市信義區松仁路 100 號", "110", "12345678", "凱凱有限公司", "kai@example.com"};
        InfoActivity form = open(R.string.invoice_page_title);
        // Typing waits until the view model has its invoice, so the fields are not filled before
        // the form receives it.
        Backend.await("the empty invoice", () -> ((InvoiceFragment) form.currentFragment).viewModel.invoice.getValue() != null);
        for (int i = 0; i < fields.length; i++) {
            ((EditText) form.findViewById(fields[i])).setText(typed[i]);
        }
        form.findViewById(R.id.btn_submit).performClick();
        Backend.await("the saved invoice", () -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));

        // A second InfoActivity reads the invoice back; a non-empty email field marks the load,
        // and then every field must match what was typed.
        InfoActivity again = open(R.string.invoice_page_title);
        Backend.await("the invoice", () -> ((EditText) again.findViewById(R.id.edit_email)).length() > 0);
        for (int i = 0; i < fields.length; i++) {
            assertEquals(typed[i], ((EditText) again.findViewById(fields[i])).getText().toString());
        }
    }

    @Test
    public void theAboutRowsOpenTheirPagesAndTheTour() {
        InfoActivity about = open(R.string.mypage_about);
        RecyclerView rows = about.findViewById(R.id.rv_about);
        // Four rows: three web pages, then the tour.
        Backend.await("the rows", () -> rows.getChildCount() == 4);
        String[] urls = {"https://www.chat-service.example/app/specification.html",
                "https://www.chat-service.example/app/privacy.html",
                "https://www.chat-service.example/app/qa/qa_boy.html"};
        for (int i = 0; i < 3; i++) {
            rows.getChildAt(i).findViewById(R.id.layout).performClick();
            Intent page = shadowOf(about).getNextStartedActivity();
            assertEquals(GeneralWebViewActivity.class.getName(), page.getComponent().getClassName());
            // Each page's title is the matching entry of R.array.about, in row order.
            assertEquals(about.getResources().getStringArray(R.array.about)[i], page.getStringExtra("title"));
            assertEquals(urls[i], page.getStringExtra("url"));
        }
        rows.getChildAt(3).findViewById(R.id.layout).performClick();
        Intent tour = shadowOf(about).getNextStartedActivity();
        assertEquals(IntroductionActivity.class.getName(), tour.getComponent().getClassName());
        IntroductionActivity intro = Robolectric.buildActivity(IntroductionActivity.class, tour).setup().visible().get();
        // The tour has four pages, and each can be selected directly.
        assertEquals(4, intro.view_pager.getAdapter().getCount());
        for (int i = 1; i < 4; i++) {
            intro.view_pager.setCurrentItem(i, false);
            assertEquals(i, intro.view_pager.getCurrentItem());
        }
        intro.findViewById(R.id.btn_skip).performClick();
        Backend.await("the tour closed", intro::isFinishing);   // idles: ButterKnife takes clicks again
    }

    private static InfoActivity open(int page) {
        // Goes straight to InfoActivity with the page's string resource in extra_info, without
        // passing through my page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfoActivity.class).putExtra("extra_info", page);
        return Robolectric.buildActivity(InfoActivity.class, intent).setup().visible().get();
    }

    private static RecyclerView relationList(InfoActivity info) {
        // The cast holds only for the follows, fans and blocks pages.
        return ((RelationFragment) info.currentFragment).rv_relation;
    }

    /** The texts of the list's rows once loaded (one row a line), or "" when it shows its empty view. */
    private static String rows(RecyclerView list) {
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        // Waits until adapter updates and layout are done and at least one child shows, either a
        // data row or the tv_error empty view.
        Backend.await("the list", () -> !list.hasPendingAdapterUpdates() && !list.isLayoutRequested()
                && list.getChildCount() > 0 && (!adapter.getData().isEmpty() || list.getChildAt(0).findViewById(R.id.tv_error) != null));
        StringBuilder out = new StringBuilder();
        // Reads only min(children, data size) children, so a lone empty-view child with no data
        // yields "".
        for (int i = 0; i < Math.min(list.getChildCount(), adapter.getData().size()); i++) {
            out.append(texts(list.getChildAt(i))).append('\n');
        }
        return out.toString();
    }

    private static String texts(View view) {
        // Each TextView's text is followed by a space, and every group trims its result. Two
        // TextViews A and B give "A B", but a nested group's trimmed text joins the next text with
        // no space.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString().trim();
    }

    private static JsonObject history(String[] user, String type, int page) {
        // Posts as the user with count 2 and the given page number, and returns the raw JSON
        // reply.
        return Backend.post(user[0], "v1/point_transaction/getPointTransactions",
                "{\"point_transaction_type\":\"" + type + "\",\"count\":2,\"now_page\":" + page + "}");
    }

    private static JsonArray amounts(JsonObject page) {
        JsonArray out = new JsonArray();
        // Only each entry's amount is kept, in reply order, so toString gives a form such as
        // [30,20].
        page.getAsJsonArray("point_transactions").forEach(r -> out.add(r.getAsJsonObject().get("amount")));
        return out;
    }
}
