/*
 * Implements the interactor by handing uploads straight to the repository, with no scheduling or
 * error handling of its own.
 */
package com.solvodex.client.analytics_cp.domain

import com.solvodex.client.analytics_cp.domain.repository.CpAnalyticsRepository
import io.reactivex.Completable

class CpAnalyticsInteractorImpl(private val analyticsRepository: CpAnalyticsRepository) : CpAnalyticsInteractor {

    override fun uploadEvents(): Completable = analyticsRepository.upload()
}
