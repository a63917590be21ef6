/*
 * Loads one page of blocked users, fans or followed users for a list screen, chosen by the string
 * resource id of the selected tab. loadByTab picks the repository call. Each load runs on the
 * computation scheduler and lands on the main thread, and every success callback writes the same
 * pagedUsers LiveData. Subscriptions share one CompositeDisposable that onCleared disposes.
 */
package app.relation.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.di.BaseViewModel
import app.di.Injection
import app.relation.RelationCache
import app.scheduler.SchedulerProvider
import com.prineto.project.talkwoo.R
import com.prineto.project.talkwoo.bean.ResultsPage
import com.prineto.project.talkwoo.bean.User
import com.prineto.project.talkwoo.util.SingleLiveEvent
import io.reactivex.disposables.CompositeDisposable

class RelationListViewModel(
    private val relationRepository: RelationCache = Injection.provideRelationRepository(),
    private val schedulerProvider: SchedulerProvider = Injection.provideSchedulerProvider()
) : BaseViewModel() {
    private val disposables = CompositeDisposable()
    private val loading = SingleLiveEvent<Boolean>()
    /**
     * All three lists write here, and a page carries no mark of which tab produced it, so
     * whichever request finishes last is what observers see.
     */
    private val pagedUsers = MutableLiveData<ResultsPage<User>>()

    fun getPagedUsers(): LiveData<ResultsPage<User>> {
        return pagedUsers
    }

    fun getLoading(): LiveData<Boolean> {
        return loading
    }

    fun loadBlocks(limit: Int, offset: Int) {
        disposables.add(
            relationRepository.getBlockedUsers(limit, offset)
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(this::onBlocksLoaded, this::onBlocksError)
        )
    }

    fun onBlocksLoaded(page: ResultsPage<User>) {
        pagedUsers.value = page
    }

    fun onBlocksError(throwable: Throwable) {
        handleError(throwable)
    }

    fun loadFans(limit: Int, offset: Int) {
        disposables.add(
            relationRepository.getFans(limit, offset)
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(this::onFansLoaded, this::onFansError)
        )
    }

    fun onFansLoaded(page: ResultsPage<User>) {
        pagedUsers.value = page
    }

    fun onFansError(throwable: Throwable) {
        handleError(throwable)
    }

    /**
     * Follows come from the repository's getLikings call.
     */
    fun loadFollows(limit: Int, offset: Int) {
        disposables.add(
            relationRepository.getLikings(limit, offset)
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(this::onFollowsLoaded, this::onFollowsError)
        )
    }

    fun onFollowsLoaded(page: ResultsPage<User>) {
        pagedUsers.value = page
    }

    fun onFollowsError(throwable: Throwable) {
        handleError(throwable)
    }

    // tab is the string resource id of the selected list
    fun loadByTab(tab: Int, limit: Int, offset: Int) {
        // Only the first page raises the loading indicator, so fetching further pages of a list
        // already on screen does not. For example, offset 0 with limit 20 sets it, and offset 20
        // leaves it alone.
        if (offset == 0) {
            loading.value = true
        }
        // Ids other than the three listed tabs match no branch and start no request.
        when (tab) {
            R.string.mypage_blocks -> {
                loadBlocks(limit, offset)
            }
            R.string.mypage_fans -> {
                loadFans(limit, offset)
            }
            R.string.mypage_follows -> {
                loadFollows(limit, offset)
            }
        }
    }

    /**
     * Disposing stops any page request still in flight, so no callback writes pagedUsers
     * afterwards.
     */
    override fun onCleared() {
        disposables.dispose()
    }
}
