/*
 * Loads home-page content lists and submits lists of content ids through a repository. Each
 * request runs on the computation scheduler and delivers its result on the main thread. Loaded
 * lists go to the contents LiveData, a finished id submission fires completed, and any failure
 * goes through the inherited handleError. All subscriptions sit in one CompositeDisposable that is
 * disposed when the ViewModel is cleared.
 */
package app.util

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.content.ContentRepository
import app.di.BaseViewModel
import app.di.Injection
import app.scheduler.SchedulerProvider
import com.google.gson.JsonObject
import com.prineto.project.talkwoo.bean.Content
import com.prineto.project.talkwoo.util.SingleLiveEvent
import io.reactivex.disposables.CompositeDisposable

class ContentListViewModel(
    private val contentRepository: ContentRepository = Injection.provideContentRepository(),
    private val schedulerProvider: SchedulerProvider = Injection.provideSchedulerProvider()
) : BaseViewModel() {

    private val disposables = CompositeDisposable()

    private val contents = MutableLiveData<List<Content>>()
    private val completed = SingleLiveEvent<Unit>()

    /**
     * Success is signalled only through observeCompleted, and the JsonObject the call returns is
     * not read.
     */
    fun reportContents(contentIds: List<String>) {
        disposables.add(contentRepository.deleteContents(contentIds)
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(
                        { onReportSuccess(it) },
                        { onReportError(it) }
                ))
    }

    fun observeContents(): LiveData<List<Content>> = contents

    fun observeCompleted(): LiveData<Unit> = completed

    /**
     * The list kind is fixed to "home_page". Each call adds a new subscription, so overlapping
     * calls can reach contents in either order.
     */
    fun loadHomeContents(userId: String, mediaType: String) {
        disposables.add(contentRepository.getContentList(userId, mediaType, "home_page")
            .subscribeOn(schedulerProvider.computation())
            .observeOn(schedulerProvider.mainThread())
            .subscribe(
                { onContentsLoaded(it) },
                { onContentsError(it) }
            ))
    }

    private fun onReportSuccess(jsonObject: JsonObject) {
        completed.call()
    }

    private fun onReportError(throwable: Throwable) {
        handleError(throwable)
    }

    private fun onContentsLoaded(list: List<Content>) {
        contents.value = list
    }

    private fun onContentsError(throwable: Throwable) {
        handleError(throwable)
    }

    override fun onCleared() {
        disposables.dispose()
    }
}
