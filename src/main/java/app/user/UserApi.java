package app.user;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.prineto.project.talkwoo.bean.BaseResponse;
import com.prineto.project.talkwoo.bean.Invoice;
import com.prineto.project.talkwoo.bean.ResultsPage;
import com.prineto.project.talkwoo.bean.Search;
import com.prineto.project.talkwoo.bean.User;

import io.reactivex.Observable;

import java.util.Map;

/**
 * UserRepository implements this as a cache over another UserApi. The useField flag on getUser is
 * what bypasses that cache.
 */
public interface UserApi {

    /**
     * Get user from api service
     *
     * @param field    user id
     * @param useField true to reload the user instead of using a cached one
     */
    Observable<User> getUser(String field, boolean useField);

    Observable<String> getSessionKey();

    /**
     * Update user information
     *
     * @param field field key-value
     */
    Observable<User> updateUser(Map<String, Object> field);

    Observable<JsonObject> submitFeedback(String category, String content);

    Observable<ResultsPage<Search>> searchUsers(String query, int page);

    Observable<BaseResponse> blockUser(@NonNull String targetUserId);

    Observable<BaseResponse> unblockUser(@NonNull String targetUserId);

    /**
     * couponSerial and receiptData may be null. The pricing id and action must not be.
     */
    Observable<Invoice> createInvoice(@NonNull String pricingId, @NonNull String action, @Nullable String couponSerial, @Nullable String receiptData, String purchaseToken, String signature);

    Observable<Invoice> getInvoice();

}
