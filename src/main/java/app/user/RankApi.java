package app.user;

import com.prineto.project.talkwoo.bean.Rank;
import com.prineto.project.talkwoo.bean.ResultsPage;

import io.reactivex.Observable;

/**
 * Four ranking lists sharing one signature: a frequency, then count before nowPage.
 */
public interface RankApi {

    /**
     * fetch the unlock ranking
     *
     * @param frequency daily, weekly or monthly
     * @param count     page size
     * @param nowPage   page index
     *
     */
    Observable<ResultsPage<Rank>> fetchUnlockRank(String frequency, int count, int nowPage);

    /**
     * fetch the gift ranking
     *
     * @param frequency daily, weekly or monthly
     * @param count     page size
     * @param nowPage   page index
     *
     */
    Observable<ResultsPage<Rank>> fetchGiftRank(String frequency, int count, int nowPage);

    /**
     * fetch the tipper ranking
     *
     * @param frequency daily, weekly or monthly
     * @param count     page size
     * @param nowPage   page index
     *
     */
    Observable<ResultsPage<Rank>> fetchTipperRank(String frequency, int count, int nowPage);

    /**
     * fetch the sweet ranking
     *
     * @param frequency daily, weekly or monthly
     * @param count     page size
     * @param nowPage   page index
     *
     */
    Observable<ResultsPage<Rank>> fetchSweetRank(String frequency, int count, int nowPage);

}
