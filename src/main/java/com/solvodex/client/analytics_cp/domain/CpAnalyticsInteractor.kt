/*
 * Gives callers a way to upload the queued analytics events, as a Completable.
 */
package com.solvodex.client.analytics_cp.domain

import io.reactivex.Completable

interface CpAnalyticsInteractor {

    fun uploadEvents(): Completable
}
