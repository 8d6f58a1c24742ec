/*
 * Performs a cold-start sync. It fetches the server's snapshot version and records it, then
 * downloads and applies the full snapshot only when the locally synced version is older. A relay
 * publishes whether a cold start is running, set on subscribe and cleared when it finishes.
 */
package com.solvodex.client.v2.data.repository

import com.solvodex.client.base.Optional
import com.solvodex.client.base.onIo
import com.solvodex.client.logger.Logger
import com.solvodex.client.performance.startTrace
import com.solvodex.client.performance.stopTrace
import com.solvodex.client.v2.data.cache.Cache
import com.solvodex.client.v2.data.models.dto.EMPTY_SNAPSHOT
import com.solvodex.client.v2.data.service.SnapshotService
import com.solvodex.client.v2.data.storage.SyncStorage
import com.solvodex.client.v2.domain.repository.ColdStartRepository
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.Relay
import io.reactivex.Completable
import io.reactivex.Observable

class ColdStartRepositoryImpl(
    private val snapshotService: SnapshotService,
    private val syncStorage: SyncStorage,
    private val cache: Cache
) : ColdStartRepository {

    private companion object {
        const val TAG = "ColdStart"
    }

    /**
     * Empty until the first cold start, Optional(true) while one runs, Optional(false) after it
     * ends; being a BehaviorRelay, it replays the latest state to new observers.
     */
    private val coldStartProgress: Relay<Optional<Boolean>> = BehaviorRelay.createDefault<Optional<Boolean>>(Optional.empty()).toSerialized()

    override fun observeColdStartProgress(): Observable<Optional<Boolean>> = coldStartProgress

    override fun doColdStart(): Completable = Completable.fromCallable {
        val version = snapshotService.getSnapshotVersion().version
        // Stored before any download, so snapshotVersion can run ahead of syncVersion when loading
        // or processing fails.
        syncStorage.snapshotVersion = version
        // Example: syncVersion 3 against server version 5 loads the snapshot; equal versions skip
        // it entirely.
        if (syncStorage.syncVersion < version) {
            startTrace("Snapshot-Loading")
            val snapshot = snapshotService.loadSnapshot()
            stopTrace("Snapshot-Loading")
            if (snapshot != EMPTY_SNAPSHOT) {
                try {
                    startTrace("Snapshot-Processing")
                    cache.handleResponse(snapshot)
                    stopTrace("Snapshot-Processing")
                    // syncVersion advances only after handleResponse returns; an error there is
                    // logged and swallowed, so the Completable still completes and the next cold
                    // start retries.
                    syncStorage.syncVersion = version
                } catch (e: Throwable) {
                    Logger.e(TAG, throwable = e)
                }
            }
        }
    }
        .doOnSubscribe { coldStartProgress.accept(Optional(true)) }
        .doFinally { coldStartProgress.accept(Optional(false)) }
        .onIo()
}
