package com.solvodex.client.analytics_cp.domain.repository

import com.solvodex.client.v2.domain.model.TrackEvent
import io.reactivex.Completable

/**
 * Analytics events are queued on the device and uploaded in batches.
 */
interface CpAnalyticsRepository {

    /**
     * This only stores the event; nothing is sent until upload().
     */
    fun track(event: TrackEvent): Completable

    /**
     * Uploads the signed-in user's queued events, oldest first, removing each batch once the
     * server has it.
     */
    fun upload(): Completable
}
