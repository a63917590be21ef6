/*
 * Fetches one page of users from BoardApi.getBoard, passing action, page size and page index
 * straight through. Nothing is cached here; UserRepository adds caching for the track feed.
 */
package app.user;

import androidx.annotation.Nullable;

import com.prineto.project.talkwoo.bean.ResultsPage;
import com.prineto.project.talkwoo.bean.User;

import app.session.network.ApiClient;
import app.net.api.BoardApi;

import io.reactivex.Observable;

public class UserListRepository implements UserListApi {

    @Nullable
    public static UserListRepository instance = null;

    public UserListRepository() {
    }

    public static UserListRepository getInstance() {
        if (instance == null) {
            instance = new UserListRepository();
        }
        return instance;
    }

    @Override
    public Observable<ResultsPage<User>> fetchUserPage(String action, int pageSize, int pageIndex) {
        return ApiClient.getInstance().createService(BoardApi.class).getBoard(action, pageSize, pageIndex);
    }
}
