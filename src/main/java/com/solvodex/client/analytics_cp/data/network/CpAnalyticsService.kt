package com.solvodex.client.analytics_cp.data.network

import io.reactivex.Completable

import retrofit2.http.Body
import retrofit2.http.POST

interface CpAnalyticsService {

    /**
     * Uploads a batch of stored events, each the params map it was tracked with.
     */
    @POST("client/analytics/events/")
    fun sendEvents(@Body events: @JvmSuppressWildcards List<Map<String, Any?>>): Completable
}
