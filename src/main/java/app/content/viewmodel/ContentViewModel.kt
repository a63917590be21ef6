/*
 * Backs a content screen with two one-shot actions. Each is an RxJava chain that runs a
 * ContentRepository call on the io scheduler, observes on the main thread, and then either updates
 * a LiveData or forwards the error to handleError. The repository and scheduler come from
 * constructor defaults, so callers such as tests can pass their own. All subscriptions share one
 * CompositeDisposable, which is disposed when the ViewModel is cleared.
 */
package app.content.viewmodel

import androidx.lifecycle.LiveData
import com.google.gson.JsonObject
import com.prineto.project.talkwoo.util.SingleLiveEvent
import app.di.BaseViewModel
import app.di.Injection
import app.content.ContentRepository
import app.scheduler.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable

class ContentViewModel(private val contentRepository: ContentRepository = Injection.provideContentRepository(),
                       private val schedulerProvider: SchedulerProvider = Injection.provideSchedulerProvider()) : BaseViewModel() {
    private val disposables = CompositeDisposable()
    private val completed = SingleLiveEvent<Unit>()
    private val title = SingleLiveEvent<String>()
    /**
     * Passes the id to deleteContents as a one-element list. The JsonObject response is ignored;
     * success only fires completed.
     */
    fun fetchContent(contentId: String) {
        disposables.add(contentRepository.deleteContents(
                listOf(contentId))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(::onContentFetched, ::onFetchError))
    }

    private fun onContentFetched(data: JsonObject) {
        completed.call()
    }

    private fun onFetchError(e: Throwable) {
        handleError(e)
    }

    fun getCompleted(): LiveData<Unit> {
        return completed
    }

    fun getTitle(): LiveData<String> {
        return title
    }

    /**
     * title is captured in the lambda, so onTitleUpdated publishes the value the caller sent
     * rather than anything read from the response. On error, the title LiveData keeps its old
     * value.
     */
    fun updateTitle(contentId: String, title: String) {
        disposables.add(contentRepository.reportContent(contentId, title)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.mainThread())
                .subscribe({ res -> onTitleUpdated(title, res) }, ::onTitleUpdateError))
    }

    private fun onTitleUpdated(newTitle: String, data: JsonObject) {
        title.value = newTitle
    }

    private fun onTitleUpdateError(e: Throwable) {
        handleError(e)
    }

    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
    }
}
