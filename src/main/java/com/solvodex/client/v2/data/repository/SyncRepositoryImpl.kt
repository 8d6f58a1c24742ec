/*
 * Keeps local data in step with the server by fetching updated objects in chunks, each chunk asked
 * for with the highest version seen so far. pollData runs one of the two request loops each tick
 * while the device is connected; syncData runs both and combines their results. Each loop passes
 * its merged results to the cache and then saves its new version in syncStorage. syncProgress
 * reports whether a syncData run is active.
 */
package com.solvodex.client.v2.data.repository

import com.solvodex.client.base.NetworkStatusProvider
import com.solvodex.client.base.onIo
import com.solvodex.client.logger.Logger
import com.solvodex.client.permissions.UserPermissionsRepository
import com.solvodex.client.v2.data.cache.Cache
import com.solvodex.client.v2.data.mapper.enum_.toDto
import com.solvodex.client.v2.data.models.response.ClientSyncResponse
import com.solvodex.client.v2.data.network.AppService
import com.solvodex.client.v2.data.storage.SyncStorage
import com.solvodex.client.v2.domain.repository.AuthStorage
import com.solvodex.client.v2.domain.repository.SyncRepository
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.Relay
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.rxkotlin.Singles
import java.util.concurrent.TimeUnit

/**
 * Implementation of [SyncRepository].
 */
class SyncRepositoryImpl(
    private val authStorage: AuthStorage,
    private val syncStorage: SyncStorage,
    private val service: AppService,
    private val cache: Cache,
    private val networkStatusProvider: NetworkStatusProvider,
    private val userPermissionsRepository: UserPermissionsRepository
) : SyncRepository {

    /**
     * Starts as false and gives its latest value to new subscribers. It is serialized because the
     * true and false updates can come from different threads.
     */
    private val syncProgress: Relay<Boolean> =
        BehaviorRelay.createDefault<Boolean>(false).toSerialized()

    override fun observeSyncProgress(): Observable<Boolean> = syncProgress

    /**
     * The first tick fires at once. concatMapSingle keeps a new request from starting before the
     * previous one ends. Ticks while offline are dropped. Because interval never completes and
     * errors are swallowed, this Completable only stops when it is disposed.
     */
    override fun pollData(): Completable =
        Observable.interval(0L, SYNC_DATA_POLLING_INTERVAL, TimeUnit.SECONDS)
            .filter { networkStatusProvider.isConnected() }
            .concatMapSingle {
                // The "tour" user sync runs until it has once succeeded, except for a restricted
                // login. After that, polling uses the common sync only.
                val request = if (!authStorage.isRestrictedLogin
                    && !syncStorage.isUserDataSynced
                ) {
                    userSyncRequest()
                } else {
                    syncRequest()
                }
                // A failed request is logged and the next tick tries again.
                request.doOnError { Logger.log(Logger.Priority.ERROR, TAG, "pollData", it) }
                    .onErrorReturnItem(emptyList())
                    .onIo()
            }
            .ignoreElements()

    /**
     * Both results are thrown away by ignoreElement; only the side effects in storage and the
     * cache matter. Unlike pollData, an error reaches the subscriber. doFinally resets the
     * progress flag on success, error or dispose.
     */
    override fun syncData(): Completable =
        Singles.zip(userSyncRequest(), syncRequest()) { userList: List<ClientSyncResponse>,
                                                        commonList: List<ClientSyncResponse> ->
            userList + commonList
        }
            .doOnSubscribe { syncProgress.accept(true) }
            .doOnError { Logger.log(Logger.Priority.ERROR, TAG, "syncData", it) }
            .doFinally { syncProgress.accept(false) }
            .ignoreElement()
            .onIo()

    /**
     * Loops over chunks of "tour" objects newer than the stored user version. It stops on the
     * first empty chunk or the first failure. The set merges equal items returned in more than one
     * chunk.
     */
    private fun userSyncRequest(): Single<List<ClientSyncResponse>> = Single.fromCallable {
        val result: MutableSet<ClientSyncResponse> = mutableSetOf()
        var version = syncStorage.userSyncVersion
        var error: Throwable? = null
        var shouldExtendSync = false
        do {
            val list = try {
                service.getUpdatedObjects(
                    after = version,
                    type = "tour",
                    notificationStatus = userPermissionsRepository.notificationStatus.toDto(),
                    locationStatus = userPermissionsRepository.locationStatus.toDto()
                ).blockingGet()
            } catch (t: Throwable) {
                error = t
                Logger.log(Logger.Priority.ERROR, TAG, "userSyncRequest getting chunk", t)
                null
            }

            if (list != null) {
                result.addAll(list)
                // Example: starting at version 10, a chunk with versions 11 and 14 moves the
                // cursor to 14, so the next request asks for objects after 14.
                version = list.maxByOrNull { it.version }?.version ?: version
            }
            // list is null only when an error was caught, so this is true just for a successful,
            // non-empty chunk.
            shouldExtendSync = error == null && (list == null || list.isNotEmpty())
        } while (shouldExtendSync)

        // The stored version is advanced only after every chunk has loaded and been saved; on
        // failure it stays put and the next call starts from the old version.
        error?.let { throw it }

        // The cache gets the data before the version is saved, so a crash between the two steps
        // causes a refetch instead of skipping data.
        cache.handleResponse(result.toList())
        syncStorage.userSyncVersion = version
        syncStorage.isUserDataSynced = true
        result.toList()
    }

    /**
     * Same chunk loop as userSyncRequest but with no type filter. It uses syncStorage.syncVersion
     * and leaves isUserDataSynced untouched.
     */
    private fun syncRequest(): Single<List<ClientSyncResponse>> = Single.fromCallable {
        val result: MutableSet<ClientSyncResponse> = mutableSetOf()
        var version: Long = syncStorage.syncVersion
        var error: Throwable? = null
        var shouldExtendSync = false
        do {
            val list = try {
                service.getUpdatedObjects(
                    after = version,
                    notificationStatus = userPermissionsRepository.notificationStatus.toDto(),
                    locationStatus = userPermissionsRepository.locationStatus.toDto()
                ).blockingGet()
            } catch (t: Throwable) {
                error = t
                Logger.log(Logger.Priority.ERROR, TAG, "syncRequest getting chunk", t)
                null
            }
            if (list != null) {
                result.addAll(list)
                version = list.maxByOrNull { it.version }?.version ?: version
            }
            shouldExtendSync = error == null && (list == null || list.isNotEmpty())
        } while (shouldExtendSync)

        error?.let { throw it }

        cache.handleResponse(result.toList())
        syncStorage.syncVersion = version
        result.toList()
    }

    companion object {

        private const val TAG = "Sync"

        private const val SYNC_DATA_POLLING_INTERVAL = 15L // in seconds
    }
}
