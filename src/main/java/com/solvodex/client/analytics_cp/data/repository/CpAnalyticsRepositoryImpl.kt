/*
 * Stores tracked events in the Room queue, tagged with the current user id and timestamp. Later it
 * uploads that user's queue in batches of 100 and deletes each batch only after the server accepts
 * it.
 */
package com.solvodex.client.analytics_cp.data.repository

import com.solvodex.client.analytics_cp.data.db.CpAnalyticsDatabase
import com.solvodex.client.analytics_cp.data.db.entity.CpAnalyticsEventEntity
import com.solvodex.client.analytics_cp.data.network.CpAnalyticsService
import com.solvodex.client.analytics_cp.domain.repository.CpAnalyticsRepository
import com.solvodex.client.base.onIo
import com.solvodex.client.v2.data.mapper.toDto
import com.solvodex.client.v2.domain.model.TrackEvent
import com.solvodex.client.v2.domain.repository.AuthStorage
import io.reactivex.Completable

class CpAnalyticsRepositoryImpl(
    private val analyticsDatabase: CpAnalyticsDatabase,
    private val analyticsService: CpAnalyticsService,
    private val authStorage: AuthStorage
) : CpAnalyticsRepository {

    private val dao get() = analyticsDatabase.cpAnalyticsEventDao()

    /**
     * The params carry the event under the keys the server reads (those of TrackEventDto).
     */
    override fun track(event: TrackEvent): Completable {
        return Completable
            .fromAction {
                // The DTO gives each field its server-side form. The map keys below must match
                // what the server reads.
                val dto = event.toDto()
                dao.insert(
                    CpAnalyticsEventEntity(
                        userId = authStorage.userId,
                        timestamp = event.ts?.millis,
                        params = mapOf(
                            "event" to dto.event,
                            "screen" to dto.screen,
                            "previous_screen" to dto.previousScreen,
                            "ts" to dto.ts,
                            "tour" to dto.tourId,
                            "itinerary_group" to dto.itineraryGroupId,
                            "trip_flow" to dto.tripFlowId,
                            "user_trip_flow" to dto.userTripFlowId,
                            "url" to dto.url
                        )
                    )
                )
            }
            .onIo()
    }

    /**
     * A failed upload keeps its batch for the next call.
     */
    override fun upload(): Completable {
        return Completable
            .fromAction {
                val userId = authStorage.userId
                // Loops until a fetch returns fewer than 100 events. For example, 250 queued
                // events go as 100, 100 and 50, while exactly 200 need a third, empty fetch to
                // stop.
                do {
                    val events = dao.getByUserId(userId, BATCH_SIZE).orEmpty()
                    if (events.isNotEmpty()) {
                        // blockingAwait throws when a send fails, which leaves the loop before the
                        // delete. That batch stays queued and the Completable errors.
                        analyticsService.sendEvents(events.map { it.params }).blockingAwait()
                        // Deleting by eventId removes only the rows just sent, not events inserted
                        // in the meantime.
                        dao.delete(events.map { it.eventId })
                    }
                } while (events.size == BATCH_SIZE)
            }
            .onIo()
    }

    private companion object {
        const val BATCH_SIZE = 100
    }
}
