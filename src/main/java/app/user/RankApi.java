package app.user;

import com.prineto.project.talkwoo.bean.Rank;
import com.prineto.project.talkwoo.bean.ResultsPage;

import io.reactivex.Observable;

/**
 * Four ranking lists sharing one signature. Here pageIndex comes before pageSize, the reverse of
 * UserListApi. Swapping them swaps the page and its size without any error.
 */
public interface RankApi {

    /**
     * fetch Rank One List
     *
     * @param action    action
     * @param pageIndex page index
     * @param pageSize page size
     *
     */
    Observable<ResultsPage<Rank>> fetchRankOne(String action, int pageIndex, int pageSize);

    /**
     * fetch Rank Two List
     *
     * @param action    action
     * @param pageIndex page index
     * @param pageSize page size
     *
     */
    Observable<ResultsPage<Rank>> fetchRankTwo(String action, int pageIndex, int pageSize);

    /**
     * fetch Rank Three List
     *
     * @param action    action
     * @param pageIndex page index
     * @param pageSize page size
     *
     */
    Observable<ResultsPage<Rank>> fetchRankThree(String action, int pageIndex, int pageSize);

    /**
     * fetch Rank Four List
     *
     * @param action    action
     * @param pageIndex page index
     * @param pageSize page size
     *
     */
    Observable<ResultsPage<Rank>> fetchRankFour(String action, int pageIndex, int pageSize);

}
