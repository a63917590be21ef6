/*
 * Loads gift groups, tracks the gift the user picked, and sends gifts through the points wrapper.
 * loadGiftGroups publishes a loading Resource, then success or error, into giftGroups. sendGift
 * passes the gift's id and point cost to fetchPoints, and each emitted quantity is published
 * together with the gift. Work runs on the computation scheduler, results arrive on the main
 * thread, and onCleared disposes every subscription.
 */
package app.gift;

import com.prineto.project.talkwoo.bean.Gift;
import com.prineto.project.talkwoo.bean.GiftGroup;
import com.prineto.project.talkwoo.domain.Resource;
import com.prineto.project.talkwoo.util.SingleLiveEvent;

import androidx.lifecycle.ViewModel;

import app.di.Injection;
import app.gift2.GiftGroupCache;
import app.points.PointsWrapper;
import app.scheduler.SchedulerProvider;

import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

public class GiftViewModel extends ViewModel {

    public final GiftGroupCache giftCatalogRepository = Injection.provideGiftRepository();
    public final PointsWrapper shopRepository = Injection.providePointTransactionRepository();
    public final SchedulerProvider schedulers = Injection.provideSchedulerProvider();
    public final CompositeDisposable disposables = new CompositeDisposable();

    public final SingleLiveEvent<Resource<List<GiftGroup>>> giftGroups = new SingleLiveEvent<>();

    public final SingleLiveEvent<Gift> sentGift = new SingleLiveEvent<>();
    public final SingleLiveEvent<Integer> quantity = new SingleLiveEvent<>();

    public final SingleLiveEvent<Gift> selectedGift = new SingleLiveEvent<>();

    @Override
    public void onCleared() {
        disposables.dispose();
    }

    public void loadGiftGroups() {
        // startWith puts the loading Resource first. onErrorReturn sits after it, so a failure
        // ends the stream with an error Resource instead of an onError.
        disposables.add(giftCatalogRepository.getGiftGroups()
                .map(Resource::success)
                .startWith(Resource.loading(null))
                .onErrorReturn(Resource::error)
                .subscribeOn(schedulers.computation())
                .observeOn(schedulers.mainThread())
                .subscribe(giftGroups::setValue));
    }

    public void selectGift(Gift gift) {
        selectedGift.setValue(gift);
    }

    public void sendGift(String userName, Gift gift) {

        // Each value fetchPoints emits is treated as a completed send for this gift.
        disposables.add(shopRepository.fetchPoints(userName, gift.getGiftId(), gift.getGiftPoints())
                .subscribeOn(schedulers.computation())
                .observeOn(schedulers.mainThread())
                .subscribe(quantity -> onGiftSent(gift, quantity)));
    }

    /**
     * quantity is set before sentGift, so by the time sentGift fires, quantity already holds the
     * matching amount.
     */
    private void onGiftSent(Gift gift, Integer quantity) throws Exception {
        this.quantity.setValue(quantity);
        sentGift.setValue(gift);
    }
}
