/*
 * Loads a user's content list for one media type from ContentRepository and exposes it as
 * LiveData, along with a one-shot loading flag. The request runs on the computation scheduler and
 * delivers on the main thread, so LiveData values are set directly. Its subscription goes into a
 * CompositeDisposable that onCleared disposes, which stops delivery once the view model is gone.
 */
package app.content.user

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.prineto.project.talkwoo.bean.Content
import com.prineto.project.talkwoo.util.SingleLiveEvent

import app.content.ContentRepository
import app.di.BaseViewModel
import app.di.Injection
import app.scheduler.SchedulerProvider

import io.reactivex.disposables.CompositeDisposable

class ContentListViewModel(
        private val contentRepository: ContentRepository = Injection.provideContentRepository(),
        private val schedulerProvider: SchedulerProvider = Injection.provideSchedulerProvider()
) : BaseViewModel() {
    private val disposables = CompositeDisposable()

    private val _contents = MutableLiveData<List<Content>>()
    val contents: LiveData<List<Content>>
        get() = _contents

    private val _loading = SingleLiveEvent<Boolean>()
    val loading: LiveData<Boolean>
        get() = _loading

    fun loadContents(userId: String, mediaType: String) {
        // The flag is reset in the completion or error callback, after all emitted lists, not after each
        // one.
        _loading.value = true
        disposables.add(contentRepository.getContentList(userId, mediaType, "home_page")
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe({
                    // Each emitted list replaces the previous value rather than being appended to
                    // it.
                    _contents.value = it
                }, {
                    _loading.value = false
                    handleError(it)
                }, {
                    _loading.value = false
                }))
    }

    override fun onCleared() {
        // Disposing here also cancels any request that is still running.
        disposables.dispose()
    }
}
