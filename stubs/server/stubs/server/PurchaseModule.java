// The backend replacement: the app's server can't be had here, so this small server stands in for
// the parts the app calls. It is written from the app's callers, not from the real server.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * purchase/…: app/purchase/PurchaseRepository, for the store (StoreFragment and its tabs), the quick
 * top-up (QuickBillingFragment) and the purchases Play Billing hands the app (StoreIabFragment,
 * BoardFragment, QuickBillingFragment through PurchaseViewModel.verifyPurchase).
 */
final class PurchaseModule {

    /** product_type of a group (ProductResponse.ProductGroup): Play in-app, web store, subscription. */
    static final int IAB = 0;
    static final int WEB = 1;
    static final int SUBSCRIPTION = 2;

    /** The operator's web store: the address the app's own PurchaseViewModel.buildPaymentUrl builds. */
    static final String WEB_STORE = "https://www.shop.example/app/newebpay/inapp.html?product_id=";

    /**
     * The operator's catalogue, seeded into the Store at start: id, group, points, price in NTD,
     * basic (the smaller packs, offered alone where the app asks for is_basic 1). The in-app ids are
     * the app's own ProductIds, which Play Billing knows; the two packs the call screen offers give
     * the points its PurchaseDialogFragment promises.
     */
    private static final Object[][] CATALOGUE = {
            {"talkwoo_33", IAB, 30, 33, true},
            {"talkwoo_170", IAB, 160, 170, true},
            {"talkwoo_330", IAB, 330, 330, false},
            {"talkwoo_670", IAB, 1100, 670, false},
            {"talkwoo_1690", IAB, 2800, 1690, false},
            {"talkwoo_3290", IAB, 3500, 3290, false},
            {"web_300", WEB, 310, 300, true},
            {"web_1000", WEB, 1080, 1000, false},
            {"vip_monthly", SUBSCRIPTION, 1000, 990, false},
    };

    private final BackendServer server;
    private final Store store;

    PurchaseModule(BackendServer server) {
        this.server = server;
        this.store = server.store;
        for (Object[] p : CATALOGUE) {
            store.products.put((String) p[0], new Store.ProductRecord((String) p[0], (int) p[1], (int) p[2],
                    (int) p[3], (boolean) p[4]));
        }
    }

    void register() {
        server.route("purchase/getPurchaseProducts", this::getPurchaseProducts);
        server.route("purchase/verifyGooglePurchasePoint", this::verifyGooglePurchasePoint);
    }

    /**
     * GET ?display_type&is_basic. display_type 0 (StoreFragment): every group, by product_type
     * (the store titles the tabs by it); 1 (QuickBillingFragment, ProductResponse.TYPE_QUICK_BILLING):
     * the point packs only, Play's first, then the web store's (its tabs show those two icons).
     * is_basic 1 ("in_app_purchase_video_gift"): only the basic packs. Answers {products:
     * [{product_type, product_infos: [Product…]}]}; an empty group is left out.
     */
    JsonObject getPurchaseProducts(Request r) throws Refusal {
        int displayType = r.has("display_type") ? r.requireInt("display_type") : 0;
        boolean basicOnly = r.has("is_basic") && r.requireInt("is_basic") == 1;
        int[] types = displayType == 1 ? new int[] {IAB, WEB} : new int[] {WEB, IAB, SUBSCRIPTION};
        JsonArray groups = new JsonArray();
        for (int type : types) {
            JsonArray infos = new JsonArray();
            for (Store.ProductRecord p : store.products.values()) {
                if (p.type == type && (!basicOnly || p.basic)) {
                    infos.add(view(p));
                }
            }
            if (infos.size() > 0) {
                JsonObject group = new JsonObject();
                group.addProperty("product_type", type);
                group.add("product_infos", infos);
                groups.add(group);
            }
        }
        JsonObject out = new JsonObject();
        out.add("products", groups);
        return out;
    }

    /**
     * POST form {os, product_id, order_id, purchase_token, developer_payload}. Asks the app store
     * whether the token is paid: it is only when a test marked it ({@link BackendServer#markPurchasePaid});
     * otherwise refused with {@link Codes#BAD_PARAMETERS} ("未付款"), and no points come. A paid token
     * credits its product's points once, to the caller; a repeat is refused with
     * {@link Codes#PURCHASE_ALREADY_VERIFIED}, which the app takes as done. Answers {points}: the
     * new balance (the app doesn't read it).
     */
    JsonObject verifyGooglePurchasePoint(Request r) throws Refusal {
        String productId = r.requireString("product_id");
        String token = r.requireString("purchase_token");
        Store.ProductRecord product = store.products.get(productId);
        if (product == null || product.type != IAB) {
            throw Refusal.badParameter("product_id");
        }
        if (store.verifiedPurchases.containsKey(token)) {
            throw new Refusal(Codes.PURCHASE_ALREADY_VERIFIED, "此筆購買已入帳");
        }
        if (!productId.equals(store.paidPurchases.get(token))) {
            throw new Refusal(Codes.BAD_PARAMETERS, "未付款");
        }
        Store.UserRecord u = server.self(r);
        u.addToInt("points", product.points);
        PointModule.record(store, u.id, "purchase_points", product.points, null);
        Map<String, Object> verified = new LinkedHashMap<>();
        verified.put("user_id", u.id);
        verified.put("product_id", productId);
        verified.put("order_id", r.string("order_id"));
        verified.put("points", product.points);
        store.verifiedPurchases.put(token, verified);

        JsonObject out = new JsonObject();
        out.addProperty("points", u.getInt("points"));
        return out;
    }

    /** A product under bean/Product.java's keys. */
    private static JsonObject view(Store.ProductRecord p) {
        JsonObject o = new JsonObject();
        o.addProperty("product_id", p.id);
        o.addProperty("product_name", String.format("%,d 點", p.points));
        o.addProperty("price_tag", String.format("NT$%,d", p.price));
        o.addProperty("revenue", p.price);
        o.addProperty("point_amount", p.points);
        o.addProperty("product_purchase_channel", p.type == IAB ? "iab" : "newebpay");
        if (p.type != IAB) {
            o.addProperty("product_purchase_url", WEB_STORE + p.id);
        }
        if (p.type == SUBSCRIPTION) {
            o.addProperty("product_name", "月費會員");
            o.addProperty("product_name_extension", String.format("每月 %,d 點", p.points));
        }
        return o;
    }
}
