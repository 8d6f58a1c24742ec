package com.solvodex.client.v2.domain.repository

import com.solvodex.client.base.Optional
import io.reactivex.Completable
import io.reactivex.Observable

/**
 * Fills an empty cache from the snapshot bundled with the app.
 */
interface ColdStartRepository {

    /**
     * Empty until the first cold start, then true while it runs and false once it has ended.
     */
    fun observeColdStartProgress(): Observable<Optional<Boolean>>

    /**
     * Runs the cold start; observeColdStartProgress reports true, then false.
     */
    fun doColdStart(): Completable
}
