// The backend replacement: the app's server can't be had here, so this small server stands in for
// the parts the app calls. It is written from the app's callers, not from the real server.
package stubs.server;

import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;

/**
 * account/…: the phone-code login (app/account/AccountRepository.sendPhoneCode / verifyPhoneCode,
 * c/start/RegisterPhoneFragment, RegisterPinCodeFragment), logout (RemoteAccountSource.logout) and
 * closing the account (RemoteAccountSource.submitAccount).
 */
final class AccountModule {

    /** How long an SMS code stays good. */
    static final long SMS_CODE_LIFETIME_MS = TimeUnit.MINUTES.toMillis(10);

    private final BackendServer server;
    private final Store store;

    AccountModule(BackendServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.route("account/phoneAuth", this::phoneAuth);
        server.route("account/phoneLogin", this::phoneLogin);
        server.route("account/logout", this::logout);
        server.route("account/deactivatedAccount", this::deactivatedAccount);
    }

    /**
     * POST JSON {phone_number} (country code and number joined, e.g. "886912345678"). Makes a
     * 6-digit code and "sends" it: the SMS gateway's stand-in writes it to the log and keeps it for
     * {@link BackendServer#lastSmsCode}. Answers the bare envelope (Single&lt;BaseResponse&gt;).
     */
    JsonObject phoneAuth(Request r) throws Refusal {
        String phone = phoneNumber(r);
        String code = store.newSmsCode();
        store.smsCodes.put(phone, new Store.SmsCode(code, System.currentTimeMillis() + SMS_CODE_LIFETIME_MS));
        System.out.println("[SMS] 驗證碼 " + code + " → " + phone);
        System.out.flush();
        return new JsonObject();
    }

    /**
     * POST JSON {phone_number, auth_code}. A wrong, expired or never-sent code is refused with
     * {@link Codes#WRONG_SMS_CODE}. The right one is used up and logs in; the first login creates
     * the user (bare profile, so StartFragment.routeUser walks it through Gender → Nickname/Age →
     * Photo). A deactivated account's number is refused with {@link Codes#ACCOUNT_DELETED}.
     * Answers bean/Authentication.java: jwt, user_info, is_new_user (1 on the first login).
     */
    JsonObject phoneLogin(Request r) throws Refusal {
        String phone = phoneNumber(r);
        String given = r.requireString("auth_code");
        Store.SmsCode sent = store.smsCodes.get(phone);
        if (sent == null || System.currentTimeMillis() > sent.expiresAt || !sent.code.equals(given)) {
            throw new Refusal(Codes.WRONG_SMS_CODE, "驗證碼錯誤，請重新輸入");
        }
        store.smsCodes.remove(phone);

        boolean isNew = false;
        String userId = store.userIdByPhone.get(phone);
        if (userId != null && store.deactivations.containsKey(userId)) {
            throw new Refusal(Codes.ACCOUNT_DELETED, "此帳號已申請刪除，無法再登入");
        }
        if (userId == null) {
            isNew = true;
            userId = store.newUserId();
            Store.UserRecord u = new Store.UserRecord(userId, phone);
            UserFields.initNewUser(u, SystemModule.DEFAULT_CALL_POINTS_PER_MINUTE,
                    SystemModule.DEFAULT_VIDEOCALL_POINTS_PER_MINUTE, SystemModule.DEFAULT_MESSAGE_POINTS_PER_TIME);
            store.users.put(userId, u);
            store.userIdByPhone.put(phone, userId);
        }
        String token = store.newToken();
        store.userIdByToken.put(token, userId);

        JsonObject out = new JsonObject();
        out.addProperty("jwt", token);
        out.add("user_info", UserFields.view(store.users.get(userId), true));
        out.addProperty("is_new_user", isNew ? 1 : 0);
        return out;
    }

    /**
     * POST JSON {} with the token. The token stops working; the user gets no more pushes (FCM token
     * dropped) and is no longer on a call.
     */
    JsonObject logout(Request r) {
        store.userIdByToken.remove(BackendServer.tokenOf(r));
        Store.UserRecord u = server.self(r);
        u.fcmToken = null;
        u.profile.addProperty("is_on_call", 0);
        return new JsonObject();
    }

    /**
     * POST JSON {reason} (SettingsViewModel.logout, from DeleteAccountReasonFragment: a preset
     * reason's words or the typed one). The account is closed: the reason is kept, every token of
     * the user stops working (later calls are refused with {@link Codes#SESSION_EXPIRED}), it gets
     * no more pushes, and a later login with its phone number is refused with
     * {@link Codes#ACCOUNT_DELETED}. Answers the bare envelope (Single&lt;BaseResponse&gt;).
     */
    JsonObject deactivatedAccount(Request r) throws Refusal {
        String reason = r.requireString("reason");
        Store.UserRecord u = server.self(r);
        store.deactivations.put(u.id, reason);
        store.userIdByToken.values().removeIf(u.id::equals);
        u.fcmToken = null;
        u.profile.addProperty("is_on_call", 0);
        return new JsonObject();
    }

    /** phone_number: digits (a leading "+" is dropped), 8 to 15 of them. */
    private static String phoneNumber(Request r) throws Refusal {
        String phone = normalizePhone(r.requireString("phone_number"));
        if (!phone.matches("[0-9]{8,15}")) {
            throw new Refusal(Codes.BAD_PARAMETERS, "手機號碼格式錯誤");
        }
        return phone;
    }

    static String normalizePhone(String phone) {
        String p = phone.trim();
        return p.startsWith("+") ? p.substring(1) : p;
    }
}
