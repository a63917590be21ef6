// The backend replacement: the app's server can't be had here, so this small server stands in for
// the parts the app calls. It is written from the app's callers (the Retrofit interfaces, the
// v1/{module}/{path} calls, the beans' @SerializedName fields), not from the real server.
package stubs.server;

/**
 * The result codes of the envelope. WrapperResponseBodyConverter passes "0000" and turns any other
 * code into ServerException(code, reason); the codes below are the ones the app itself tells apart.
 */
final class Codes {

    /** Success (WrapperResponseBodyConverter.RESULT_OK). */
    static final String OK = "0000";

    /**
     * A missing or unknown token. MainActivity.handleError/onErrorEvent show the reason in a dialog
     * whose only button logs out (SessionManager.logout); BaseViewModel posts it on "error_event",
     * which MainActivity watches for 1001. (BaseViewModel names its 1002 event "sessionExpired",
     * but its observers, ChatRoomFragment and EditProfileFragment, treat it as "not enough points".)
     */
    static final String SESSION_EXPIRED = "1001";

    /**
     * Not enough points: CallService.handleError (OUT_OF_POINTS), ChatRoomFragment (billing sheet),
     * GuardFragment LOW_FAIL_CODE, media ChatViewModel's own ServerException(1002, "點數不足"),
     * GameActivity (BaseViewModel's 1002 event → the dialog that offers the store).
     */
    static final String POINTS_NOT_ENOUGH = "1002";

    /** Wrong SMS code: RegisterPinCodeFragment.onVerifyError empties the six boxes on 1022. */
    static final String WRONG_SMS_CODE = "1022";

    /**
     * The account was deactivated (account/deactivatedAccount): its number can't log in again.
     * BaseViewModel.handleServerException shows R.string.delete_account_login for 1019.
     */
    static final String ACCOUNT_DELETED = "1019";

    /**
     * A banned account ({@link BackendServer#banUser}), sent with HTTP 403, which is what the app
     * reads: MainActivity.handleError shows R.string.account_banned in the dialog whose only button
     * logs out, and BaseViewModel.handleError/toServerException give that same text. 1006 is
     * BaseViewModel's own ban code (banReason), for a ban answered with HTTP 200.
     */
    static final String ACCOUNT_BANNED = "1006";

    /** The call was settled already: SplashActivity.handleError drops the stored call on 7002. */
    static final String CALL_ALREADY_SETTLED = "7002";

    /**
     * The purchase was credited already: PurchaseViewModel.onPurchaseError takes 2001 as success
     * (the purchase is consumed). A purchase the app store hasn't been paid for is refused with
     * {@link #BAD_PARAMETERS}.
     */
    static final String PURCHASE_ALREADY_VERIFIED = "2001";

    /**
     * Missing or malformed parameters, or a draw with no lottery chance left (the stub's own code;
     * the app shows the reason).
     */
    static final String BAD_PARAMETERS = "1000";

    /** No user with that id (the stub's own code; the app shows the reason). */
    static final String NO_SUCH_USER = "1004";

    /** Unknown module/path, sent with HTTP 404 (the stub's own code). */
    static final String NO_SUCH_API = "9404";

    /** A fault in the stub itself, sent with HTTP 500 (the stub's own code). */
    static final String SERVER_ERROR = "9500";

    /**
     * A bid not higher than the current guardian's, answered with that guardian in guardian_info:
     * GuardViewModel.handleBiddingResult and GuardFragment.handleBidResult (MIN_BID_CODE) make it
     * the current guardian and suggest its bid + 100.
     */
    static final String BID_TOO_LOW = "1013";

    private Codes() {
    }
}
