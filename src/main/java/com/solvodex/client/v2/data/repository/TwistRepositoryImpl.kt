/*
 * Polls a chat service through Retrofit for channels, threads, comments and unread threads, and
 * wraps each result in Data so that loading and errors travel as values instead of ending the
 * stream. Each polling method builds an interval that ticks at once and then on a fixed period,
 * drops ticks while offline, and runs one request at a time through concatMapSingle. Two relays
 * hold shared state. Channel polling fills channelsState, and unread polling reads it to limit the
 * unread flag to known channels. unreadThreadsState is filled only by pollUnreadThreads and
 * replayed by observeUnreadThreads. HTTP failures pass through handleTwistError, which tries to
 * turn the error body into a domain error.
 */
package com.solvodex.client.v2.data.repository

import com.solvodex.client.base.Data
import com.solvodex.client.base.NetworkStatusProvider
import com.solvodex.client.base.onIo
import com.solvodex.client.base.logError
import com.solvodex.client.logger.Logger
import com.solvodex.client.v2.data.mapper.toDomain
import com.solvodex.client.v2.data.models.dto.TwistErrorDto
import com.solvodex.client.v2.data.models.response.TwistAddCommentBody
import com.solvodex.client.v2.data.models.response.TwistChannelBody
import com.solvodex.client.v2.data.models.response.TwistCommentsBody
import com.solvodex.client.v2.data.models.response.TwistMarkThreadAsReadBody
import com.solvodex.client.v2.data.models.response.TwistMarkThreadAsReadBodyCp
import com.solvodex.client.v2.data.models.response.TwistThreadsBody
import com.solvodex.client.v2.data.models.response.TwistUnreadThreadsBody
import com.solvodex.client.v2.data.network.ConfigModel
import com.solvodex.client.v2.data.network.TwistService
import com.solvodex.client.v2.domain.model.TwistChannel
import com.solvodex.client.v2.domain.model.TwistComment
import com.solvodex.client.v2.domain.model.TwistThread
import com.solvodex.client.v2.domain.model.TwistUnreadThread
import com.solvodex.client.v2.domain.repository.AuthStorage
import com.solvodex.client.v2.domain.repository.ChatRepository
import com.solvodex.client.v2.domain.repository.TwistRepository
import com.google.gson.Gson
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import java.util.concurrent.TimeUnit
import retrofit2.HttpException

class TwistRepositoryImpl(
    private val configModel: ConfigModel,
    private val gson: Gson,
    private val chatRepository: ChatRepository,
    private val networkStatusProvider: NetworkStatusProvider,
    private val twistService: TwistService,
    private val authStorage: AuthStorage,
) : TwistRepository {

    /**
     * Written only after a successful unread poll; error results never reach it because the accept
     * runs before onErrorReturn. A late subscriber gets the latest list at once, or nothing if no
     * poll has succeeded yet.
     */
    private val unreadThreadsState = BehaviorRelay.create<Data<List<TwistUnreadThread>>>()
    /**
     * Holds no value until the first channel poll succeeds; pollUnreadThreads treats that empty
     * state as "do not filter by channel".
     */
    private val channelsState = BehaviorRelay.create<List<TwistChannel>>()

    override fun observeTwistChannels(): Observable<Data<List<TwistChannel>>> {
        // With an initial delay of 0 the first request fires on subscription, and startWith makes
        // subscribers see Data(loading = true) before it. concatMapSingle runs requests one after
        // another, so a slow response queues later ticks instead of overlapping them.
        return Observable
            .interval(0L, POLLING_INTERVAL, POLLING_INTERVAL_UNIT)
            .filter {
                // Ticks seen while offline are dropped, not deferred, so the next request waits
                // for the following tick.
                networkStatusProvider.isConnected()
            }
            .concatMapSingle {
                // If the workspace id is null, requireNotNull throws inside the mapper itself
                // rather than inside the Single, so the inner onErrorReturn does not see it and
                // the outer one handles it.
                twistService.getChannels(TwistChannelBody(requireNotNull(authStorage.twistWorkspaceId).toInt()))
                    .handleTwistError()
                    .map { apiResponse ->
                        apiResponse
                            .filter { !it.archived }
                            .map { it.toDomain() }
                            .also { channelsState.accept(it) }
                            .let { Data(data = it) }
                    }
                    .onErrorReturn {
                        // A failed request becomes a Data error and the interval keeps running, so
                        // the next tick retries.
                        Data(error = it)
                    }
            }
            .onErrorReturn {
                // Reached only by errors raised outside the inner Single; it emits one final error
                // item and the stream completes, which stops polling.
                Data(error = it)
            }
            .onIo()
            .startWith(Data(loading = true))
    }

    override fun observeTwistThreads(channelId: Int): Observable<Data<List<TwistThread>>> {
        return Observable
            .interval(0L, POLLING_INTERVAL, POLLING_INTERVAL_UNIT)
            .filter {
                networkStatusProvider.isConnected()
            }
            .concatMapSingle {
                // Asks for at most THREADS_PAGE_SIZE threads. Sorting descending on the Boolean
                // pinned puts pinned threads first, and because the sort is stable the server
                // order is kept within each group.
                twistService.getThreads(
                    TwistThreadsBody(channelId, THREADS_PAGE_SIZE)
                )
                    .handleTwistError()
                    .map { apiResponse ->
                        apiResponse
                            .sortedByDescending { it.pinned }
                            .map { it.toDomain() }
                            .let { Data(data = it) }
                    }
                    .onErrorReturn {
                        Data(error = it)
                    }
            }
            .onErrorReturn {
                Data(error = it)
            }
            .onIo()
            .startWith(Data(loading = true))
    }

    /**
     * Polls every second and lists the newest comments first by postedTs.
     */
    override fun observeTwistComments(threadId: Int): Observable<Data<List<TwistComment>>> {
        return Observable
            .interval(0L, COMMENTS_POLLING_INTERVAL, COMMENTS_POLLING_INTERVAL_UNIT)
            .filter {
                networkStatusProvider.isConnected()
            }
            .concatMapSingle {
                // Here requireNotNull runs inside the Single's map, so a missing twistId becomes a
                // Data error and polling continues. With an empty list it is never evaluated.
                twistService.getComments(
                    TwistCommentsBody(
                        threadId = threadId,
                        limit = COMMENTS_PAGE_SIZE
                    )
                )
                    .handleTwistError()
                    .map { apiResponse ->
                        apiResponse
                            .sortedByDescending { it.postedTs }
                            .map {
                                // Comments not written by the current user come from the admin side
                                it.toDomain(
                                    incoming = it.creator != requireNotNull(authStorage.twistId).toInt()
                                )
                            }
                            .let { Data(data = it) }
                    }
                    .onErrorReturn {
                        Data(error = it)
                    }
            }
            .onErrorReturn {
                Data(error = it)
            }
            .onIo()
            .startWith(Data(loading = true))
    }

    /**
     * Unlike the other calls this does not pass through handleTwistError, so HTTP errors reach the
     * caller unconverted.
     */
    override fun sendComment(threadId: Int, comment: String): Completable {
        return twistService.addComment(
            TwistAddCommentBody(
                threadId = threadId,
                recipients = EVERYONE_IN_THREAD,
                content = comment
            )
        )
            .logError(TAG)
            .onIo()
    }

    /**
     * Does not poll by itself; values arrive only while something is subscribed to
     * pollUnreadThreads.
     */
    override fun observeUnreadThreads(): Observable<Data<List<TwistUnreadThread>>> =
        unreadThreadsState

    override fun pollUnreadThreads(): Observable<Data<List<TwistUnreadThread>>> {
        return Observable
            .interval(0L, POLLING_INTERVAL, POLLING_INTERVAL_UNIT)
            .filter {
                networkStatusProvider.isConnected()
            }
            .concatMapSingle {
                // Shares the 5-second period and the same workspace-id requirement as channel
                // polling.
                twistService.getUnreadThreads(TwistUnreadThreadsBody(requireNotNull(authStorage.twistWorkspaceId).toInt()))
                    .handleTwistError()
                    .map { apiResponse ->
                        apiResponse.filter {
                            // Entries with objIndex -1 are dropped before both the flag and the
                            // published list are built.
                            it.objIndex != -1
                        }
                    }
                    .doOnSuccess { filteredThreads ->
                        // Only count threads from known channels once channels have been loaded
                        val threadsToSet = channelsState.value?.let { channels ->
                            filteredThreads
                                .filter { thread ->
                                    channels.any { it.id == thread.channelId }
                                }
                        } ?: filteredThreads

                        // The flag is true if any thread is left after filtering. For example,
                        // with channels 1 and 2 known and unread threads in channels 2 and 7,
                        // thread 2 remains and the flag is true; with only channel 7 it is false.
                        // The published list below still includes threads from unknown channels.
                        chatRepository.setUnreadMessages(threadsToSet.isNotEmpty())
                    }
                    .map { apiResponse ->
                        apiResponse
                            .map { it.toDomain() }
                            .let { Data(data = it) }
                    }
                    .doOnSuccess {
                        // Pushes the same Data this stream emits, so observeUnreadThreads sees
                        // each successful poll.
                        unreadThreadsState.accept(it)
                    }
                    .onErrorReturn {
                        Data(error = it)
                    }
            }
            .onErrorReturn {
                Data(error = it)
            }
            .onIo()
            .startWith(Data(loading = true))
    }

    /**
     * andThen starts the second call only after the first completes, so a failure in the first
     * skips the second. The second call goes to a full URL built from configModel.backendHost.
     * handleTwistError wraps the combined Completable and covers errors from either call.
     */
    override fun markThreadAsRead(threadId: Int, lastCommentIndex: Int): Completable {
        return twistService.markThreadAsRead(
            TwistMarkThreadAsReadBody(
                threadId = threadId,
                objIndex = lastCommentIndex
            )
        ).andThen(
            twistService.markThreadAsReadCp(
                "https://${configModel.backendHost}/v1/admin/concierge/chat-message-mark-read",
                TwistMarkThreadAsReadBodyCp(
                    threadId = threadId.toString(),
                    cpUserId = authStorage.userId.toString()
                )
            )
        )
            .handleTwistError()
            .onIo()
    }

    /**
     * errorBody().string() consumes the response body, so it is read once here and reused.
     */
    private fun <T> Single<T>.handleTwistError(): Single<T> {
        return onErrorResumeNext { error ->
            if (error is HttpException) {
                val errorBodyString = error.response()?.errorBody()?.string()
                try {
                    // A missing body makes Gson return null, and reading its fields then throws,
                    // as does an unparsable body. Either way the catch logs and rethrows the
                    // original HttpException.
                    val twistErrorDto = gson.fromJson(errorBodyString, TwistErrorDto::class.java)
                    Logger.log(
                        priority = Logger.Priority.ERROR,
                        tag = TAG,
                        message = "Twist api error: id=${twistErrorDto.uuid}, code=${twistErrorDto.code}, message=${twistErrorDto.message}"
                    )
                    // The HttpException is replaced with the domain error built from the DTO, so
                    // callers see the service's own code and message.
                    Single.error(twistErrorDto.toDomain())
                } catch (e: Throwable) {
                    Logger.log(
                        priority = Logger.Priority.ERROR,
                        tag = TAG,
                        throwable = error
                    )
                    Single.error(error)
                }
            } else {
                Logger.log(
                    priority = Logger.Priority.ERROR,
                    tag = TAG,
                    throwable = error
                )
                Single.error(error)
            }
        }
    }

    /**
     * Same logic as the Single version, for Completable calls such as markThreadAsRead.
     */
    private fun Completable.handleTwistError(): Completable {
        return onErrorResumeNext { error ->
            if (error is HttpException) {
                val errorBodyString = error.response()?.errorBody()?.string()
                try {
                    val twistErrorDto = gson.fromJson(errorBodyString, TwistErrorDto::class.java)
                    Logger.log(
                        priority = Logger.Priority.ERROR,
                        tag = TAG,
                        message = "Twist api error: id=${twistErrorDto.uuid}, code=${twistErrorDto.code}, message=${twistErrorDto.message}"
                    )
                    Completable.error(twistErrorDto.toDomain())
                } catch (e: Throwable) {
                    Logger.log(
                        priority = Logger.Priority.ERROR,
                        tag = TAG,
                        throwable = error
                    )
                    Completable.error(error)
                }
            } else {
                Logger.log(
                    priority = Logger.Priority.ERROR,
                    tag = TAG,
                    throwable = error
                )
                Completable.error(error)
            }
        }
    }

    companion object {
        private const val TAG = "Twist"
        private const val POLLING_INTERVAL = 5L
        private val POLLING_INTERVAL_UNIT = TimeUnit.SECONDS
        /**
         * Comments are polled five times as often as channels, threads and unread threads.
         */
        private const val COMMENTS_POLLING_INTERVAL = 1L
        private val COMMENTS_POLLING_INTERVAL_UNIT = TimeUnit.SECONDS
        private const val THREADS_PAGE_SIZE = 500
        private const val COMMENTS_PAGE_SIZE = 500
        /**
         * Sent as the recipients value with every comment.
         */
        private const val EVERYONE_IN_THREAD = "EVERYONE_IN_THREAD"
    }
}
