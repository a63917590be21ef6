/*
 * Tests the points store opened from the my-page row, and the server's verification of Play
 * Billing purchases. openStore goes through MainActivity and my page as a user would, then builds
 * the store InfoActivity from the intent the row started. The first test checks the store's tabs
 * and their products, and shows that tapping an in-app product gets no product details while Play
 * Billing is not ready. It then hands BillingClientLifecycle two purchases and checks that only
 * the one Backend marked paid is credited. The second test posts verification requests directly,
 * to show that a paid token is credited once and only for its own product.
 */
package com.prineto.project.talkwoo.home.mypage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.prineto.project.talkwoo.App;
import com.prineto.project.talkwoo.Backend;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.billing.BillingClientLifecycle;
import com.prineto.project.talkwoo.home.mypage.info.InfoActivity;
import com.prineto.project.talkwoo.home.mypage.info.store.EcWebActivity;
import com.prineto.project.talkwoo.home.mypage.info.store.StoreFragment;
import com.prineto.project.talkwoo.main.MainActivity;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The points store, from the my-page tab's store row; Play Billing is the served library. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /**
     * Static and incremented in each setUp, so successive users get different phone numbers.
     */
    private static int next;
    private String[] man;

    @Before
    public void setUp() {
        Backend.freshProcess();
        man = Backend.newUser("096420000" + next++, "male", "阿寶");
        Backend.logInApp(man, "male");
    }

    /** The store as the my-page row opens it (MainActivity goes to the background). */
    static InfoActivity openStore() {
        ActivityController<MainActivity> main = MyPageTest.startMain();
        MyPageFragment page = MyPageTest.openMyPage(main.get());
        page.container_store.performClick();
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        // MainActivity is paused and stopped, as when another activity covers it, before the store
        // is built from the started intent.
        main.pause().stop();
        return Robolectric.buildActivity(InfoActivity.class, open).setup().visible().get();
    }

    @Test
    public void theStoreListsTheServersGroupsAndCreditsAPaidPurchaseOnly() throws JSONException {
        InfoActivity store = openStore();
        StoreFragment page = (StoreFragment) store.currentFragment;
        // Waits until the adapter exists and tv_my_diamond shows 100, the new user's starting
        // points, before the tabs are checked.
        Backend.await("the groups", () -> page.viewPager.getAdapter() != null && "100".contentEquals(page.tv_my_diamond.getText()));
        assertEquals(3, page.viewPager.getAdapter().getCount());
        assertEquals("信用卡儲值", page.viewPager.getAdapter().getPageTitle(0));
        assertEquals("應用程式內購買", page.viewPager.getAdapter().getPageTitle(1));
        assertEquals(2, page.viewPager.getCurrentItem());   // the subscriptions, last, open first

        // Selects the tab without smooth scrolling so it changes at once; rows() then waits for
        // that tab's list to fill.
        page.viewPager.setCurrentItem(1, false);
        RecyclerView iab = rows(page, 1);
        assertEquals(6, iab.getAdapter().getItemCount());
        // Child 1 of the in-app list, the second product, is labelled 160 points.
        assertEquals("160 點", ((TextView) iab.getChildAt(1).findViewById(R.id.tv_label)).getText().toString());
        // Play Billing answers "billing unavailable": no product details, so no billing flow
        BillingClientLifecycle billing = ((App) store.getApplication()).getBillingClientLifecycle();
        tap(iab, iab.getChildAt(1));
        // After the tap a billing client exists but is not ready, no product details were loaded,
        // and the first Billing log message reports the missing details.
        assertTrue(billing.billingClient != null && !billing.billingClient.isReady());
        assertNull(billing.productDetailsLiveData.getValue());
        assertTrue(ShadowLog.getLogsForTag("Billing").get(0).msg.contains("Could not find SkuDetails"));

        // the app store hands the app two purchases: one paid (marked so), one not
        Backend.get().markPurchasePaid("token-paid-" + man[1], "talkwoo_170");
        billing.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Arrays.asList(purchase("token-unpaid-" + man[1]), purchase("token-paid-" + man[1])));
        // 100 starting points plus the paid purchase make 260, so talkwoo_170 is worth 160 points,
        // matching the row's label.
        Backend.await("the points", () -> "260".contentEquals(page.tv_my_diamond.getText()));
        assertEquals(store.getString(R.string.store_purchase_succeed), ShadowToast.getTextOfLatestToast());
        settle();   // the unpaid one's refusal, answered on another thread
        assertEquals(260, Backend.get().userInfo(man[1]).get("points").getAsInt());
        // Only one toast in all: the unpaid purchase adds neither points nor a success toast.
        assertEquals(1, ShadowToast.shownToastCount());

        // the web store's and the subscription's products open their pages
        for (int tab = 0; tab <= 2; tab += 2) {
            page.viewPager.setCurrentItem(tab, false);
            RecyclerView list = rows(page, tab);
            tap(list, list.getChildAt(0));
            Intent web = shadowOf(store).getNextStartedActivity();
            assertEquals(EcWebActivity.class.getName(), web.getComponent().getClassName());
            // Both tabs' first products open EcWebActivity with a url that ends in the product_id
            // query parameter.
            assertTrue(web.getStringExtra("url").startsWith("https://www.shop.example/app/newebpay/inapp.html?product_id="));
        }
    }

    @Test
    public void verificationCreditsAPaidTokenOnceForItsProductAndRefusesTheRest() {
        String[] other = Backend.newUser("096420000" + next++, "male", "阿德");
        String token = "token-rule-" + man[1];
        assertEquals("1000", verify(man, token, "talkwoo_330"));   // the app store says unpaid
        Backend.get().markPurchasePaid(token, "talkwoo_330");
        assertEquals("1000", verify(man, token, "talkwoo_670"));   // paid, but for another product
        assertEquals("0000", verify(man, token, "talkwoo_330"));
        assertEquals("2001", verify(man, token, "talkwoo_330"));   // once only, whoever asks again
        assertEquals("2001", verify(other, token, "talkwoo_330"));
        // 430 is the 100 starting points plus one credit of 330; the second user, whose request
        // was refused, keeps 100.
        assertEquals(430, Backend.get().userInfo(man[1]).get("points").getAsInt());
        assertEquals(100, Backend.get().userInfo(other[1]).get("points").getAsInt());
    }

    private static String verify(String[] user, String token, String productId) {
        // The body is built by concatenation with token and productId unescaped, so they must
        // contain no quotes.
        return Backend.post(user[0], "v1/purchase/verifyGooglePurchasePoint", "{\"os\":\"Android\",\"product_id\":\""
                + productId + "\",\"order_id\":\"GPA.1\",\"purchase_token\":\"" + token + "\",\"developer_payload\":\"\"}")
                .get("result").getAsString();
    }

    /** A purchase as Play Billing hands it over, bought by this user. */
    private Purchase purchase(String token) throws JSONException {
        // purchaseState 0 and acknowledged false; productId is always talkwoo_170, and orderId is
        // built from the token, so each token gives a distinct order.
        return new Purchase("{\"orderId\":\"GPA." + token + "\",\"packageName\":\"com.prineto.project.talkwoo\","
                + "\"productId\":\"talkwoo_170\",\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"" + token
                + "\",\"obfuscatedAccountId\":\"" + man[1] + "\",\"quantity\":1,\"acknowledged\":false}", "signature");
    }

    private static RecyclerView rows(StoreFragment page, int tab) {
        RecyclerView[] found = new RecyclerView[1];
        Backend.await("tab " + tab, () -> {
            for (androidx.fragment.app.Fragment f : page.getChildFragmentManager().getFragments()) {
                View list = f.getView() == null ? null : f.getView().findViewById(R.id.rv_store);
                // FragmentPagerAdapter tags each page's fragment with a name ending in ':' and the
                // position, which tells this tab's list apart from the other pages'; a list with
                // no children yet is not taken.
                if (list != null && f.getTag().endsWith(":" + tab) && ((RecyclerView) list).getChildCount() > 0) {   // FragmentPagerAdapter's tag
                    found[0] = (RecyclerView) list;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void settle() {
        try {
            // A fixed 300 ms pause gives the other thread time to answer, before Backend.await is
            // called with a condition that is already true.
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        Backend.await("the main looper", () -> true);
    }

    private static void tap(View list, View row) {
        // Backend.tapInside taps the row within the list, and the await after it has a condition
        // that is true at once, as settle() also uses.
        Backend.tapInside(list, row);
        Backend.await("the tap", () -> true);
    }
}
