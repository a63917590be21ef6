/*
 * Puts user, user-list and ranking access behind one object and keeps an in-memory cache of users
 * by id. That cache is filled as a side effect of user lookups, feed pages and every ranking page.
 * Track-feed pages are also cached per page index for one minute unless markFeedStale is called.
 * The signed-in user is held in currentUser and refetched when it is absent or after markUserStale
 * or clearCache. Caching happens in doOnNext, so nothing is stored until a subscriber receives a
 * response.
 */
package app.user;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.prineto.project.talkwoo.App;
import com.prineto.project.talkwoo.bean.BaseResponse;
import com.prineto.project.talkwoo.bean.Invoice;
import com.prineto.project.talkwoo.bean.Rank;
import com.prineto.project.talkwoo.bean.ResultsPage;
import com.prineto.project.talkwoo.bean.Search;
import com.prineto.project.talkwoo.bean.User;

import app.common.PrefsHelper;

import io.reactivex.Observable;

import java.util.LinkedHashMap;
import java.util.Map;

public class UserRepository implements UserApi, UserListApi, RankApi {

    @NonNull
    public final UserApi userApi;

    @NonNull
    public final UserListApi userListApi;

    @NonNull
    public final RankApi rankApi;

    @Nullable
    public static UserRepository instance = null;

    /**
     * Users by id, created lazily as a LinkedHashMap by getUser, fetchUserPage and the rank
     * fetches, so it stays null until one of them runs. A later put for the same id replaces the
     * earlier user.
     */
    public Map<String, User> userCache;

    /**
     * Feed pages by page index; only pages fetched with action getTrackFeed are stored.
     */
    public SparseArray<ResultsPage<User>> trackFeedCache;

    /**
     * Epoch millis after which stored track-feed pages are ignored; zero means already expired.
     */
    public long feedExpireTime;

    public User currentUser;

    /**
     * When true, getCurrentUser refetches and bypasses the user cache; the flag is cleared only
     * when that fetch completes.
     */
    public boolean userStale = false;

    public boolean pendingUpdate = false;

    /**
     * When true, the next getTrackFeed request goes to the network; storing a new track-feed page
     * resets it.
     */
    public boolean feedStale = false;

    private void cacheRankFromSweetRank(Rank rank) throws Exception {
        userCache.put(rank.getUser().getId(), rank.getUser());
    }

    /**
     * fromIterable with no scheduler subscribes synchronously, so every user in the page is cached
     * before doOnNext hands the page downstream. The other three rank helpers work the same way.
     */
    private void cacheRankPageFromSweetRank(ResultsPage<Rank> resultsPage) throws Exception {
        Observable.fromIterable(resultsPage.getData())
                .subscribe(rank -> cacheRankFromSweetRank(rank));
    }

    private void cacheRankFromTipperRank(Rank rank) throws Exception {
        userCache.put(rank.getUser().getId(), rank.getUser());
    }

    private void cacheRankPageFromTipperRank(ResultsPage<Rank> resultsPage) throws Exception {
        Observable.fromIterable(resultsPage.getData())
                .subscribe(rank -> cacheRankFromTipperRank(rank));
    }

    private void cacheRankFromUnlockRank(Rank rank) throws Exception {
        userCache.put(rank.getUser().getId(), rank.getUser());
    }

    private void cacheRankPageFromUnlockRank(ResultsPage<Rank> resultsPage) throws Exception {
        Observable.fromIterable(resultsPage.getData())
                .subscribe(rank -> cacheRankFromUnlockRank(rank));
    }

    private void cacheUser(User user) throws Exception {
        userCache.put(user.getId(), user);
    }

    private void cacheUserFromFeed(User user) throws Exception {
        userCache.put(user.getId(), user);
    }

    /**
     * Replaces the cached copy only if that id is already present, so an update never adds a new
     * entry; currentUser is set in either case.
     */
    private void updateCachedUser(User user) throws Exception {
        currentUser = user;
        if (userCache != null && userCache.containsKey(user.getId())) {
            userCache.put(user.getId(), user);
        }
    }

    private void cacheRankFromGiftRank(Rank rank) throws Exception {
        userCache.put(rank.getUser().getId(), rank.getUser());
    }

    private void cacheRankPageFromGiftRank(ResultsPage<Rank> resultsPage) throws Exception {
        Observable.fromIterable(resultsPage.getData())
                .subscribe(rank -> cacheRankFromGiftRank(rank));
    }

    /**
     * Users from any action are cached by id, but only track-feed pages are stored. Each stored
     * page moves feedExpireTime to now plus 60,000 ms, and that single expiry covers all stored
     * pages. For example, page 0 stored at t=0 and page 1 at t=30,000 leave both usable until
     * t=90,000.
     */
    private void cacheFeedPage(String action, int pageIndex, ResultsPage<User> resultsPage) throws Exception {
        Observable.fromIterable(resultsPage.getData()).subscribe(user -> cacheUserFromFeed(user));
        if (action.equals("getTrackFeed")) {
            feedExpireTime = System.currentTimeMillis() + 60 * 1000;
            trackFeedCache.put(pageIndex, resultsPage);
            feedStale = false;
        }
    }

    private void setCurrentUser(User user) throws Exception {
        currentUser = user;
    }

    private void clearRefreshFlag() throws Exception {
        userStale = false;
    }

    public void markUserStale() {
        userStale = true;
    }

    public void markFeedStale() {
        feedStale = true;
    }

    public UserRepository(@NonNull UserApi userApi, @NonNull RankApi rankApi, @NonNull UserListApi userListApi) {
        this.userApi = userApi;
        this.rankApi = rankApi;
        this.userListApi = userListApi;
    }

    /**
     * Drops the singleton so the next getInstance builds a new repository with empty caches and
     * the delegates given in that call.
     */
    public static void reset() {
        instance = null;
    }

    /**
     * The arguments are used only when no instance exists; otherwise they are ignored.
     */
    public static UserRepository getInstance(@NonNull UserApi userApi, @NonNull RankApi rankApi, @NonNull UserListApi userListApi) {
        if (instance == null) {
            instance = new UserRepository(userApi, rankApi, userListApi);
        }
        return instance;
    }

    @Override
    public Observable<ResultsPage<User>> fetchUserPage(String action, int pageSize, int pageIndex) {
        if (userCache == null) {
            userCache = new LinkedHashMap<>();
        }
        if (trackFeedCache == null) {
            trackFeedCache = new SparseArray<>();
        }

        // A cached page is served only when all four conditions hold; otherwise the request goes
        // to the network.
        if (action.equals("getTrackFeed")
                && !feedStale
                && System.currentTimeMillis() < feedExpireTime
                && trackFeedCache.get(pageIndex) != null) {
            return Observable.just(trackFeedCache.get(pageIndex));
        }

        // Fetching page 0 drops every stored track-feed page so that a new sequence starts. This
        // runs for any action that reaches this point.
        if (pageIndex == 0) {
            trackFeedCache.clear();
        }

        return userListApi.fetchUserPage(action, pageSize, pageIndex)
                .doOnNext(page -> cacheFeedPage(action, pageIndex, page));
    }

    @Override
    public Observable<Invoice> getInvoice() {
        return userApi.getInvoice();
    }

    @Override
    public Observable<Invoice> createInvoice(@NonNull String productId, @NonNull String platform, String couponSerial, String receiptData, String purchaseToken, String signature) {
        return userApi.createInvoice(productId, platform, couponSerial, receiptData, purchaseToken, signature);
    }

    @Override
    public Observable<BaseResponse> blockUser(@NonNull String targetUserId) {
        return userApi.blockUser(targetUserId);
    }

    @Override
    public Observable<String> getSessionKey() {
        return userApi.getSessionKey();
    }

    @Override
    public Observable<User> getUser(String field, boolean useField) {
        if (userCache == null) {
            userCache = new LinkedHashMap<>();
        }

        User cachedUser = getCachedUser(field);

        if (cachedUser != null) {
            // useField true forces a reload: the entry is removed before the fetch, and cacheUser
            // stores the fresh user when the response arrives.
            if (!useField) {
                return Observable.just(cachedUser);
            } else {
                userCache.remove(field);
            }
        }

        return userApi.getUser(field, useField)
                .doOnNext(this::cacheUser);
    }

    @Override
    public Observable<ResultsPage<Rank>> fetchUnlockRank(String frequency, int count,
            int nowPage) {
        if (userCache == null) {
            userCache = new LinkedHashMap<>();
        }

        return rankApi.fetchUnlockRank(frequency, count, nowPage)
                .doOnNext(this::cacheRankPageFromUnlockRank);
    }

    @Override
    public Observable<User> updateUser(Map<String, Object> field) {
        return userApi.updateUser(field).doOnNext(user -> updateCachedUser(user));
    }

    @Override
    public Observable<ResultsPage<Rank>> fetchGiftRank(String frequency, int count,
            int nowPage) {
        if (userCache == null) {
            userCache = new LinkedHashMap<>();
        }

        return rankApi.fetchGiftRank(frequency, count, nowPage)
                .doOnNext(this::cacheRankPageFromGiftRank);
    }

    @Override
    public Observable<ResultsPage<Rank>> fetchTipperRank(String frequency, int count,
            int nowPage) {
        if (userCache == null) {
            userCache = new LinkedHashMap<>();
        }

        return rankApi.fetchTipperRank(frequency, count, nowPage)
                .doOnNext(this::cacheRankPageFromTipperRank);
    }

    @Override
    public Observable<JsonObject> submitFeedback(String category, String content) {
        return userApi.submitFeedback(category, content);
    }

    @Override
    public Observable<ResultsPage<Search>> searchUsers(String query, int page) {
        return userApi.searchUsers(query, page);
    }

    @Override
    public Observable<ResultsPage<Rank>> fetchSweetRank(String frequency, int count,
            int nowPage) {
        if (userCache == null) {
            userCache = new LinkedHashMap<>();
        }

        return rankApi.fetchSweetRank(frequency, count, nowPage)
                .doOnNext(this::cacheRankPageFromSweetRank);
    }

    @Override
    public Observable<BaseResponse> unblockUser(@NonNull String targetUserId) {
        return userApi.unblockUser(targetUserId);
    }

    public void clearCache() {
        if (userCache != null) {
            userCache.clear();
        }
        // Zero fails the expiry check, so stored feed pages are no longer served; userStale makes
        // the next getCurrentUser reload.
        feedExpireTime = 0;
        currentUser = null;
        userStale = true;
    }

    public Observable<User> getCurrentUser() {
        // Loads the id saved under user_id, defaulting to the empty string. Passing userStale as
        // useField makes a stale refresh skip the cached entry. The flag is cleared only on
        // completion, so a failed fetch leaves it set and the next call tries again.
        if (currentUser == null || userStale) {
            return getUser((String) PrefsHelper.get(App.getInstance().getApplicationContext(), "user_id", ""), userStale)
                    .doOnNext(this::setCurrentUser)
                    .doOnComplete(this::clearRefreshFlag);
        } else {
            return Observable.just(currentUser);
        }
    }

    public final User getCachedUser(@NonNull String id) {
        if (userCache == null || userCache.isEmpty()) {
            return null;
        }
        return userCache.get(id);
    }

}
