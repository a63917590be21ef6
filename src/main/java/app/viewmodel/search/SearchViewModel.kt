/*
 * Searches users with a query held in the view model and loads relation updates for a user,
 * publishing results through LiveData. search stores the query and asks for page 0, and later
 * loadSearchPage calls reuse that stored query, so paging follows the last search. Relation
 * requests write each result to relationInfo and, once the stream completes, mark the repository's
 * user and feed data stale.
 */
package app.viewmodel.search

import androidx.lifecycle.LiveData
import app.di.BaseViewModel
import app.di.Injection
import app.relation.RelationCache
import app.scheduler.SchedulerProvider
import app.user.UserRepository
import com.google.gson.JsonObject
import com.prineto.project.talkwoo.bean.ResultsPage
import com.prineto.project.talkwoo.bean.Search
import com.prineto.project.talkwoo.util.SingleLiveEvent
import io.reactivex.disposables.CompositeDisposable

class SearchViewModel(
    private val userRepository: UserRepository = Injection.provideUserRepository(),
    private val relationRepository: RelationCache = Injection.provideRelationRepository(),
    private val schedulerProvider: SchedulerProvider = Injection.provideSchedulerProvider()
) : BaseViewModel() {


    private val disposables = CompositeDisposable()
    private val _searchPages = SingleLiveEvent<ResultsPage<Search>>()
    val searchPages: LiveData<ResultsPage<Search>> get() = _searchPages
    private val _relationInfo = SingleLiveEvent<JsonObject>()
    val relationInfo: LiveData<JsonObject> get() = _relationInfo
    private val _loading = SingleLiveEvent<Boolean>()
    val loading: LiveData<Boolean> get() = _loading

    /**
     * Only search changes it, and loadSearchPage reads it on each call.
     */
    var searchQuery: String = ""
        private set // 限制 SearchViewModel 內部修改 searchQuery

    override fun onCleared() {
        disposables.dispose()
    }

    /**
     * Both wrappers call loadRelation with a fixed type: 1 here and 0 in loadUserRelationsZero.
     */
    fun loadUserRelationsOne(userId: String) {
        loadRelation(userId, 1)
    }

    fun loadUserRelationsZero(userId: String) {
        loadRelation(userId, 0)
    }

    fun loadSearchPage(pageIndex: Int) {
        //搜索用户
        disposables.add(
            userRepository.searchUsers(searchQuery, pageIndex)
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(
                    { value ->
                        _searchPages.value = value
                    },
                    { throwable ->
                        handleError(throwable)
                    }
                )
        )

    }

    /**
     * The query must be stored before loadSearchPage runs, because that method reads searchQuery
     * instead of taking the query as an argument.
     */
    fun search(query: String) {
        searchQuery = query
        _loading.value = true
        // 呼叫 loadSearchPage 以確保數據從新載入
        loadSearchPage(0)
    }

    /**
     * Every call passes -1 as the middle argument to updateRelation. An error goes to handleError
     * and skips the stale marking, which happens only on completion.
     */
    private fun loadRelation(fid: String, type: Int) {
        disposables.add(
            relationRepository.updateRelation(fid, -1, type)
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(
                    {  s ->
                        _relationInfo.value = s
                    },
                    { throwable ->
                        handleError(throwable)
                    },
                    {
                        userRepository.markUserStale()
                        userRepository.markFeedStale()
                    }
                )
        )
    }
}
