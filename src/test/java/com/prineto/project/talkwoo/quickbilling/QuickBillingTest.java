/*
 * Tests the quick top-up dialog shown over the my-page tab: which packs it lists for an event,
 * that a web pack launches the web store and closes the dialog, and that a paid Play purchase
 * reported through the app's billing lifecycle closes it, shows the success toast and credits
 * points on the Backend. setUp logs in a user and starts MainActivity through the MyPageTest
 * helpers. show opens the fragment under a fixed tag and waits for its adapter to hold products.
 * quick returns that fragment unless it is absent or being removed, so awaiting null means the
 * dialog has closed.
 */
package com.prineto.project.talkwoo.quickbilling;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.prineto.project.talkwoo.App;
import com.prineto.project.talkwoo.Backend;
import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.Product;
import com.prineto.project.talkwoo.home.mypage.MyPageTest;
import com.prineto.project.talkwoo.home.mypage.info.store.EcWebActivity;
import com.prineto.project.talkwoo.main.MainActivity;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The quick top-up's packs and purchases, shown as the points gates show it on a 1002 answer (that
 * the gates open it is tested from GalleryActivity, ChatRoomFragment and GuardFragment), over the
 * my-page tab.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickBillingTest {

    private String[] man;
    private MainActivity main;

    @Before
    public void setUp() {
        Backend.freshProcess();
        man = Backend.newUser("0964400001", "male", "阿傑");
        Backend.logInApp(man, "male");
        main = MyPageTest.startMain().get();
        MyPageTest.openMyPage(main);   // the board, which verifies pending purchases itself, out of the way
    }

    private QuickBillingFragment show(String event) {
        QuickBillingFragment.newInstance(event).show(main.getSupportFragmentManager(), "QuickBillingFragment");
        // Waits until the fragment exists and its adapter has at least one product, because the
        // packs load asynchronously.
        Backend.await("the packs", () -> quick() != null && quick().adapter.getData().size() > 0);
        return quick();
    }

    private QuickBillingFragment quick() {
        Fragment f = main.getSupportFragmentManager().findFragmentByTag("QuickBillingFragment");
        // A fragment that is being removed counts as closed, so a dismissing dialog already reads
        // as null.
        return f == null || f.isRemoving() ? null : (QuickBillingFragment) f;
    }

    @Test
    public void theTopUpOffersTheEventsPacksBuysInAppAndSendsWebOnesToTheWebStore() throws JSONException {
        QuickBillingFragment quick = show("in_app_purchase_video_gift");   // is_basic: the small packs only
        // Two tabs: the first lists the in-app packs and the second the web packs.
        assertEquals(2, quick.tab_layout.getTabCount());
        assertEquals(Arrays.asList("talkwoo_33", "talkwoo_170"), ids(quick.adapter.getData()));
        quick.tab_layout.getTabAt(1).select();
        assertEquals(Arrays.asList("web_300"), ids(quick.adapter.getData()));
        // Idling lets the list lay out the web tab's row before child 0 is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        quick.rv_product.getChildAt(0).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(EcWebActivity.class.getName(), web.getComponent().getClassName());
        // The url extra names the clicked web product by its id as a query parameter.
        assertEquals("https://www.shop.example/app/newebpay/inapp.html?product_id=web_300", web.getStringExtra("url"));
        Backend.await("closed", () -> quick() == null);

        quick = show("spend_virtual_gift");
        // This event offers six packs, against the two of the basic event above.
        assertEquals(6, quick.adapter.getData().size());
        quick.rv_product.getChildAt(1).performClick();   // Play Billing is unavailable: no flow starts
        // The Backend marks the token "quick-" plus the user id as paid for talkwoo_170; the
        // Purchase below carries the same token and the user id as account id, so the app's
        // verification can match it.
        Backend.get().markPurchasePaid("quick-" + man[1], "talkwoo_170");
        Purchase paid = new Purchase("{\"orderId\":\"GPA.quick\",\"productId\":\"talkwoo_170\",\"purchaseState\":0,"
                + "\"purchaseToken\":\"quick-" + man[1] + "\",\"obfuscatedAccountId\":\"" + man[1] + "\",\"acknowledged\":false}", "signature");
        ((App) main.getApplication()).getBillingClientLifecycle().onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), Arrays.asList(paid));
        // Feeds the purchase to the lifecycle as an OK update, as Play would after the flow, and
        // then waits for the dialog to close.
        Backend.await("the purchase", () -> quick() == null);
        assertEquals(main.getString(R.string.store_purchase_succeed), ShadowToast.getTextOfLatestToast());
        // The balance the Backend reports once the pack has been credited.
        assertEquals(260, Backend.get().userInfo(man[1]).get("points").getAsInt());
    }

    /**
     * Product ids in adapter order, so the assertions check both the set and the order of the
     * packs.
     */
    private static List<String> ids(List<Product> products) {
        List<String> ids = new ArrayList<>();
        for (Product p : products) {
            ids.add(p.getId());
        }
        return ids;
    }
}
