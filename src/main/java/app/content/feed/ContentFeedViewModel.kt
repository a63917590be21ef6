/*
 * Drives a paged content feed, attaches author details to single items, and unlocks items with
 * points. Each request is an Rx stream subscribed on the computation scheduler and observed on the
 * mainThread scheduler. Results go into one of three events, and failures go to the inherited
 * handleError. Every later loadFeed call reads sortOrder and mimeType as mutable state, so the
 * setters must run before the fetch they should affect. All subscriptions share one
 * CompositeDisposable, which onCleared disposes.
 */
package app.content.feed

import androidx.lifecycle.LiveData
import app.di.BaseViewModel
import app.di.Injection
import app.content.ContentRepository
import app.points.PointsWrapper
import app.user.UserRepository
import app.scheduler.SchedulerProvider
import com.prineto.project.talkwoo.bean.Content
import com.prineto.project.talkwoo.bean.ResultsPage
import com.prineto.project.talkwoo.bean.User
import com.prineto.project.talkwoo.util.SingleLiveEvent
import io.reactivex.disposables.CompositeDisposable

class ContentFeedViewModel(
    private val contentRepository: ContentRepository = Injection.provideContentRepository(),
    private val userRepository: UserRepository = Injection.provideUserRepository(),
    private val pointTransactionRepository: PointsWrapper = Injection.providePointTransactionRepository(),
    private val schedulerProvider: SchedulerProvider = Injection.provideSchedulerProvider()
) : BaseViewModel() {
    private var sortOrder: String = "all"
    private var mimeType: String = "image/jpeg"

    private val disposables = CompositeDisposable()

    private val contentEvent = SingleLiveEvent<Content>()
    fun getContentEvent(): LiveData<Content> = contentEvent

    private val feedEvent = SingleLiveEvent<NewsFeedData>()
    fun getFeedEvent(): LiveData<NewsFeedData> = feedEvent

    private val pointsEvent = SingleLiveEvent<Pair<Int, Content>>()
    fun getPointsEvent(): LiveData<Pair<Int, Content>> = pointsEvent

    /**
     * The caller passes sort, limit and offset each time, while mime type and sort order come from
     * the fields; offset also decides the page's isRefresh flag.
     */
    fun loadFeed(sort: String, limit: Int, offset: Int) {
        disposables.add(
            contentRepository
                .searchContents(sort, mimeType, sortOrder, limit, offset)
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(
                    { page -> postFeedPage(offset, page) },
                    { error -> forwardFeedError(error) }
                )
        )
    }

    private fun postFeedPage(offset: Int, page: ResultsPage<Content>) {
        feedEvent.value = NewsFeedData(
            data = page.data,
            isRefresh = offset == 0,
            hasMore = page.hasMore()
        )
    }

    private fun forwardFeedError(error: Throwable) {
        handleError(error)
    }

    /**
     * The Content passed in is changed in place and then re-emitted, so anyone holding that
     * reference also sees the author fields.
     */
    fun loadUserForContent(content: Content, userId: String) {
        disposables.add(
            userRepository.getUser(userId, false)
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(
                    { user -> applyUserToContent(content, user) },
                    { error -> forwardContentUserError(error) }
                )
        )
    }

    private fun applyUserToContent(content: Content, user: User) {
        content.setUserId(user.id)
        content.setUserThumbnailUrl(user.profile_picture_thumbnail)
        content.setNickname(user.nickname)
        contentEvent.value = content
    }

    private fun forwardContentUserError(error: Throwable) {
        handleError(error)
    }

    fun setSortOrder(value: String) {
        sortOrder = value
    }

    fun setMimeType(value: String) {
        mimeType = value
    }

    /**
     * The request never uses position; it is carried along so the points event can tell observers
     * which item changed.
     */
    fun unlockContent(position: Int, content: Content) {
        disposables.add(
            pointTransactionRepository
                .unlockContent(content.getId(), content.getPoints())
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(
                    { points -> postUnlockedContent(content, position, points) },
                    { error -> forwardUnlockError(error) },
                    { notifyUnlockCompleted() }
                )
        )
    }

    private fun postUnlockedContent(
        content: Content,
        position: Int,
        points: Int?
    ) {
        content.unlock()
        pointsEvent.value = Pair(position, content)
    }

    private fun forwardUnlockError(error: Throwable) {
        handleError(error)
    }

    private fun notifyUnlockCompleted() {
        userRepository.markUserStale()
    }

    override fun onCleared() {
        disposables.dispose()
    }
}
