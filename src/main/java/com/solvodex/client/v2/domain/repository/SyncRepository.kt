package com.solvodex.client.v2.domain.repository

import io.reactivex.Completable
import io.reactivex.Observable

/**
 * Pulls the records changed on the server since the stored versions into the local cache.
 */
interface SyncRepository {

    /**
     * True while syncData runs.
     */
    fun observeSyncProgress(): Observable<Boolean>

    /**
     * Repeats the sync every few seconds for as long as it is subscribed.
     */
    fun pollData(): Completable

    /**
     * One sync pass; observeSyncProgress is true while it runs, and pollData repeats it.
     */
    fun syncData(): Completable
}
