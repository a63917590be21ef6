/*
 * A single GET for one page of content. sort is a path segment, content_type and lock_type are
 * query filters, and Retrofit omits either filter when its value is null.
 */
package app.net.api;

import com.prineto.project.talkwoo.bean.Content;
import com.prineto.project.talkwoo.bean.ResultsPage;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ContentApi {

    @GET("/v1/content/{sort}")
    Observable<ResultsPage<Content>> getContent(@Path(value = "sort") String sort
                                              , @Query("content_type") String content_type
                                              , @Query("lock_type") String lock_type
                                              , @Query("count") int count
                                              , @Query("now_page") int nowPage);
}
