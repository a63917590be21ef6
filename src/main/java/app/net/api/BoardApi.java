/*
 * A single GET for one page of users. The sort value is a path segment, count is the page size and
 * now_page the page number.
 */
package app.net.api;

import com.prineto.project.talkwoo.bean.ResultsPage;
import com.prineto.project.talkwoo.bean.User;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface BoardApi {
    @GET("/v1/board/{sort}")
    Observable<ResultsPage<User>> getBoard (@Path("sort") String sort,
                                            @Query("count") int count,
                                            @Query("now_page") int nowPage);
}
