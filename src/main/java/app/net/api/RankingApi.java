/*
 * Four paged ranking lists with identical parameters that differ only in their path. Each takes a
 * frequency string, a page size and a page number, and returns Rank pages.
 */
package app.net.api;

import com.prineto.project.talkwoo.bean.Rank;
import com.prineto.project.talkwoo.bean.ResultsPage;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface RankingApi {

    @GET("/v1/ranking/getTipper")
    Observable<ResultsPage<Rank>> getTipper(@Query("frequency") String frequency,
                                            @Query("count") int count,
                                            @Query("now_page") int nowPage);


    @GET("/v1/ranking/getSweet")
    Observable<ResultsPage<Rank>> getSweet(@Query("frequency") String frequency,
                                           @Query("count") int count,
                                           @Query("now_page") int nowPage);

    @GET("/v1/ranking/getUnlock")
    Observable<ResultsPage<Rank>> getUnlock(@Query("frequency") String frequency,
                                            @Query("count") int count,
                                            @Query("now_page") int nowPage);


    @GET("/v1/ranking/getGift")
    Observable<ResultsPage<Rank>> getGift(@Query("frequency") String frequency,
                                        @Query("count") int count,
                                        @Query("now_page") int nowPage);
}
