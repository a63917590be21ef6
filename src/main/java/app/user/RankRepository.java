package app.user;

import androidx.annotation.Nullable;

import com.prineto.project.talkwoo.bean.Rank;
import com.prineto.project.talkwoo.bean.ResultsPage;

import app.session.network.ApiClient;
import app.net.api.RankingApi;

import io.reactivex.Observable;

/**
 * Stateless. Each list goes to a new RankingApi service taken from ApiClient.
 */
public class RankRepository implements RankApi {

    @Nullable
    public static RankRepository instance = null;

    public RankRepository() {
    }

    public static RankRepository getInstance() {
        if (instance == null) {
            instance = new RankRepository();
        }
        return instance;
    }

    /**
     * Lists map in order: One to getUnlock, Two to getGift, Three to getTipper, Four to getSweet.
     * Arguments pass through unchanged.
     */
    @Override
    public Observable<ResultsPage<Rank>> fetchRankOne(String action, int pageIndex, int pageSize) {
        return ApiClient.getInstance().createService(RankingApi.class).getUnlock(action, pageIndex, pageSize);
    }

    @Override
    public Observable<ResultsPage<Rank>> fetchRankTwo(String action, int pageIndex, int pageSize) {
        return ApiClient.getInstance().createService(RankingApi.class).getGift(action, pageIndex, pageSize);
    }

    @Override
    public Observable<ResultsPage<Rank>> fetchRankThree(String action, int pageIndex, int pageSize) {
        return ApiClient.getInstance().createService(RankingApi.class).getTipper(action, pageIndex, pageSize);
    }

    @Override
    public Observable<ResultsPage<Rank>> fetchRankFour(String action, int pageIndex, int pageSize) {
        return ApiClient.getInstance().createService(RankingApi.class).getSweet(action, pageIndex, pageSize);
    }

}
