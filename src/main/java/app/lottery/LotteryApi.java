/*
 * Lottery operations keyed by a promotion id, implemented by LotteryRepository over the promote
 * module.
 */
package app.lottery;

import com.prineto.project.talkwoo.bean.PickGameResponse;

import io.reactivex.Observable;

public interface LotteryApi {

    Observable<Integer> getLotteryTimes(String promoteId);

    Observable<PickGameResponse> drawPrize(String promoteId);

}
