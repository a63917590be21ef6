package app.user;

import com.prineto.project.talkwoo.bean.ResultsPage;
import com.prineto.project.talkwoo.bean.User;

import io.reactivex.Observable;

/**
 * Paged user lists. Here pageSize comes before pageIndex, the reverse of RankApi.
 */
public interface UserListApi {

    /**
     * Get user list
     *
     * @param action    action
     * @param pageSize  page size
     * @param pageIndex page index
     */
    Observable<ResultsPage<User>> fetchUserPage(String action, int pageSize, int pageIndex);

}
