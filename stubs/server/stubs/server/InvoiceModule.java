// The backend replacement: the app's server can't be had here, so this small server stands in for
// the parts the app calls. It is written from the app's callers, not from the real server.
package stubs.server;

import com.google.gson.JsonObject;

/**
 * user/InvoiceInfo: app/net/api/UserApi getInvoiceInfo (GET) and updateInvoiceInfo (POST form),
 * through UserRemoteDataSource and InvoiceViewModel, for InvoiceFragment (發票資訊, opened from the
 * settings). The invoice details are kept per user ({@link Store#invoices}) under
 * bean/Invoice.java's keys.
 */
final class InvoiceModule {

    /** bean/Invoice.Info's keys, the form fields updateInvoiceInfo sends. */
    static final String[] FIELDS = {"title", "address", "postal_code", "vat_number", "company", "email"};

    private final BackendServer server;
    private final Store store;

    InvoiceModule(BackendServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.route("user/InvoiceInfo", this::invoiceInfo);
    }

    /**
     * GET: answers {invoice_info}: the saved details, an empty object before any were saved
     * (InvoiceFragment.showInvoice reads invoice_info's fields, so it is always there).
     * POST form title, address, postal_code, vat_number, company, email: the receiver's name,
     * address and email are needed (the form asks for them; the other three may be empty);
     * saves them all and answers {invoice_info} as saved.
     */
    JsonObject invoiceInfo(Request r) throws Refusal {
        if (r.method.equalsIgnoreCase("POST")) {
            JsonObject info = new JsonObject();
            for (String key : FIELDS) {
                boolean needed = key.equals("title") || key.equals("address") || key.equals("email");
                String value = needed ? r.requireString(key) : r.string(key);
                info.addProperty(key, value == null ? "" : value.trim());
            }
            store.invoices.put(r.userId, info);
        }
        JsonObject out = new JsonObject();
        JsonObject saved = store.invoices.get(r.userId);
        out.add("invoice_info", saved == null ? new JsonObject() : saved.deepCopy());
        return out;
    }
}
