/*
 * Fetches the four ranking lists from RankingApi, creating the service from the shared ApiClient
 * on each call and returning its Observable untouched. Nothing is cached here; UserRepository,
 * which accepts any RankApi, caches the ranked users.
 */
package app.user;

import androidx.annotation.Nullable;

import com.prineto.project.talkwoo.bean.Rank;
import com.prineto.project.talkwoo.bean.ResultsPage;

import app.session.network.ApiClient;
import app.net.api.RankingApi;

import io.reactivex.Observable;

public class RankRepository implements RankApi {

    @Nullable
    public static RankRepository instance = null;

    public RankRepository() {
    }

    /**
     * Created lazily on the first call; this class offers no reset, so the same instance is
     * returned afterwards.
     */
    public static RankRepository getInstance() {
        if (instance == null) {
            instance = new RankRepository();
        }
        return instance;
    }

    /**
     * Each list maps to the endpoint of its name. Arguments pass through unchanged.
     */
    @Override
    public Observable<ResultsPage<Rank>> fetchUnlockRank(String frequency, int count, int nowPage) {
        return ApiClient.getInstance().createService(RankingApi.class).getUnlock(frequency, count, nowPage);
    }

    @Override
    public Observable<ResultsPage<Rank>> fetchGiftRank(String frequency, int count, int nowPage) {
        return ApiClient.getInstance().createService(RankingApi.class).getGift(frequency, count, nowPage);
    }

    @Override
    public Observable<ResultsPage<Rank>> fetchTipperRank(String frequency, int count, int nowPage) {
        return ApiClient.getInstance().createService(RankingApi.class).getTipper(frequency, count, nowPage);
    }

    @Override
    public Observable<ResultsPage<Rank>> fetchSweetRank(String frequency, int count, int nowPage) {
        return ApiClient.getInstance().createService(RankingApi.class).getSweet(frequency, count, nowPage);
    }

}
