/*
 * Presentation model for one comment thread. On every resume it subscribes to the repository's
 * comment stream and merges each emission with the comments already held. It then publishes a
 * domain state, which the mapper turns into the title, items and progress states. Each domain
 * state also marks the thread read up to the comment with the highest objIndex. Sending first
 * checks connectivity, then goes through an action that ignores input while progress is shown.
 * Long-pressing a message copies its text.
 */
package com.solvodex.client.ui.assistant.screen.comments

import com.solvodex.client.R
import com.solvodex.client.analytics.AnalyticsScreen
import com.solvodex.client.analytics.ScreenEvent
import com.solvodex.client.base.BaseListPm
import com.solvodex.client.base.NetworkStatusProvider
import com.solvodex.client.base.ScreenStateMapper
import com.solvodex.client.base.Services
import com.solvodex.client.base.merge
import com.solvodex.client.base.subscribeSafe
import com.solvodex.client.items.ItemEvent
import com.solvodex.client.items.ItemLongClicked
import com.solvodex.client.ui.common.items.ChatMessageItem
import com.solvodex.client.v2.domain.repository.TwistRepository
import io.reactivex.Completable
import me.dmdev.rxpm.action
import me.dmdev.rxpm.bindProgress
import me.dmdev.rxpm.skipWhileInProgress
import me.dmdev.rxpm.state

class CommentsScreenPm(
    private val networkStatusProvider: NetworkStatusProvider,
    private val twistRepository: TwistRepository,
    private val mapper: ScreenStateMapper<CommentsScreenContract.DomainState, CommentsScreenContract.UiState>,
    inputData: CommentsScreenContract.InputData,
    services: Services
) : BaseListPm<CommentsScreenContract.InputData>(inputData, services), AnalyticsScreen {

    override val screenEvent: ScreenEvent
        get() = ScreenEvent("GuideComments")

    val titleState = state<String>()

    val sendMessageAction = action<String> {
        // progressState is also set from the mapped UI state, so sends are dropped both during an
        // initial load and while another send is running. bindProgress raises progress for the
        // duration of the send.
        this.skipWhileInProgress(progressState)
            .flatMap { message ->
                twistRepository.sendComment(inputData.threadId, message)
                    .bindProgress(progressState)
                    .doOnError { messageCommand accept services.resources.getString(R.string.comments_send_comment_error) }
                    .toObservable<String>()
            }
    }

    private val domainState = state<CommentsScreenContract.DomainState>()
    /**
     * Each domain state is mapped once here and fanned out into the separate title, items and
     * progress states that the view reads.
     */
    private val uiState = state {
        domainState.observable
            .map { mapper.mapState(it) }
            .doOnNext {
                titleState accept it.title
                itemsState accept it.items
                progressState accept it.inProgress
            }
    }

    override fun onCreate() {
        super.onCreate()
        // Runs once per domain state for the PM's lifetime. With null or empty content there is
        // nothing to mark, so it completes immediately.
        domainState.observable.flatMapCompletable { domainState ->
            val latestComment = domainState.comments.content?.maxByOrNull { it.objIndex }
            latestComment?.let {
                twistRepository.markThreadAsRead(inputData.threadId, it.objIndex)
            } ?: Completable.complete()
        }
            .subscribeSafe()
            .untilDestroy()
    }

    override fun onResume() {
        super.onResume()
        // The comment subscription is tied to untilPause, so it is recreated on each resume and
        // only live while the screen is resumed.
        loadComments()
    }

    override fun onItemEvent(event: ItemEvent) {
        // Other item types and other events are ignored. The confirmation message is sent before
        // the copy happens.
        if (event is ItemLongClicked && event.item is ChatMessageItem) {
            messageCommand accept services.resources.getString(R.string.comments_message_copied)
            services.clipboard.copy(event.item.message)
        }
    }

    /**
     * Returns false without queuing anything when offline, after showing the no-connection
     * message. Otherwise it returns true as soon as the action accepts the text.
     */
    fun sendMessage(message: String): Boolean {
        return if (networkStatusProvider.isConnected()) {
            sendMessageAction.accept(message)
            true
        } else {
            messageCommand accept services.resources.getString(R.string.error_send_message_no_connection)
            false
        }
    }

    private fun loadComments() {
        // On the first load valueOrNull is null, so nothing is merged. Later emissions are
        // combined with the comments from the last published state.
        twistRepository.observeTwistComments(inputData.threadId)
            .map { it merge domainState.valueOrNull?.comments }
            .map { CommentsScreenContract.DomainState(inputData.title, it) }
            .doOnNext {
                domainState accept it
            }
            .subscribeSafe()
            .untilPause()
    }
}
