/*
 * Builds a CommentsScreenPm for thread 7 by hand and checks when the model asks to mark the thread
 * read. Its TwistRepository takes comments from a PublishSubject that the test feeds.
 * markThreadAsRead only records the last comment index it is given, so the list shows each call
 * and its argument in order. The model is taken to CREATED and RESUMED at construction, before any
 * comment is pushed.
 */
package com.solvodex.client.ui.assistant.screen.comments

import android.app.Application
import com.solvodex.client.analytics.Analytics
import com.solvodex.client.base.Clipboard
import com.solvodex.client.base.Data
import com.solvodex.client.base.LocationStatusProvider
import com.solvodex.client.base.NetworkStatusProvider
import com.solvodex.client.base.Resources
import com.solvodex.client.base.ScreenInfoHolder
import com.solvodex.client.base.Services
import com.solvodex.client.base.SingletonRxBusProvider
import com.solvodex.client.navigation.base.NavigationMessageInterceptorsRegistry
import com.solvodex.client.ui.common.items.FullScreenStateItem
import com.solvodex.client.v2.domain.model.TwistChannel
import com.solvodex.client.v2.domain.model.TwistComment
import com.solvodex.client.v2.domain.model.TwistThread
import com.solvodex.client.v2.domain.model.TwistUnreadThread
import com.solvodex.client.v2.domain.repository.TwistRepository
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import me.dmdev.rxpm.PresentationModel.Lifecycle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Marking a thread read as its comments arrive.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CommentsScreenPmTest {

    /**
     * A PublishSubject replays nothing: an item sent before the model subscribes is lost. Items
     * are therefore pushed only after the lifecycle calls below.
     */
    private val comments = PublishSubject.create<Data<List<TwistComment>>>()
    /**
     * The lastCommentIndex of each markThreadAsRead call, in call order. fromAction appends only
     * when the Completable is subscribed, so an unsubscribed call leaves no trace.
     */
    private val marked = mutableListOf<Int>()

    private val repository = object : TwistRepository {
        override fun observeTwistComments(threadId: Int): Observable<Data<List<TwistComment>>> = comments
        override fun markThreadAsRead(threadId: Int, lastCommentIndex: Int): Completable =
            Completable.fromAction { marked += lastCommentIndex }

        // Members this test does not exercise. The never-ending streams give the model no channel,
        // thread or unread data.
        override fun sendComment(threadId: Int, comment: String): Completable = Completable.complete()
        override fun observeTwistChannels(): Observable<Data<List<TwistChannel>>> = Observable.never()
        override fun observeTwistThreads(channelId: Int): Observable<Data<List<TwistThread>>> = Observable.never()
        override fun observeUnreadThreads(): Observable<Data<List<TwistUnreadThread>>> = Observable.never()
        override fun pollUnreadThreads(): Observable<Data<List<TwistUnreadThread>>> = Observable.never()
    }

    private val resources = object : Resources {
        // Returns "s" plus the id, so mapped text is predictable without app resources.
        override fun getString(id: Int, vararg formatArgs: Any) = "s$id"
    }

    private val pm = CommentsScreenPm(
        networkStatusProvider = object : NetworkStatusProvider {
            // Reports a connection both now and in the status stream, so being offline never
            // decides the outcome here.
            override fun isConnected() = true
            override fun observeNetworkStatus(): Observable<Boolean> = Observable.just(true)
        },
        twistRepository = repository,
        mapper = CommentsScreenMapper(resources),
        inputData = CommentsScreenContract.InputData(7, "Guide", true),
        services = Services(
            resources = resources,
            navigationMessageInterceptorsRegistry = NavigationMessageInterceptorsRegistry(),
            analytics = Analytics(emptyList()),
            clipboard = object : Clipboard {
                override fun copy(text: String) = Unit
            },
            bus = SingletonRxBusProvider.BUS,
            locationStatusProvider = object : LocationStatusProvider {
                override fun isLocationEnabled() = true
                override fun observeLocationStatus(): Observable<Boolean> = Observable.never()
            },
            screenInfoHolder = ScreenInfoHolder()
        )
    ).apply {
        // CREATED and then RESUMED, in that order, so the model is subscribed to comments before a
        // test calls onNext.
        dispatchLifecycle(Lifecycle.CREATED)
        dispatchLifecycle(Lifecycle.RESUMED)
    }

    @Test
    fun `an empty thread shows its placeholder and later comments are still marked read`() {
        // An empty list must give exactly one FullScreenStateItem and no mark-read call.
        comments.onNext(Data(emptyList()))

        assertTrue(pm.itemsState.value.single() is FullScreenStateItem)
        assertEquals(emptyList<Int>(), marked)

        // The two comments have objIndex 4 and 9. The one recorded call carries 9, the later
        // comment's index, so marking is not repeated per comment.
        comments.onNext(Data(listOf(comment(1, objIndex = 4), comment(2, objIndex = 9))))
        assertEquals(listOf(9), marked)
    }

    /**
     * The fifth argument grows with id, so a later id is newer. objIndex is the value passed on as
     * lastCommentIndex.
     */
    private fun comment(id: Int, objIndex: Int) =
        TwistComment(id, true, 3, "Guide", 1_800_000_000_000L + id, "Hello $id", objIndex, emptyMap())
}
