/*
 * One slot of a tour day: its activities, the transport to the next slot, and its place on the
 * timeline.
 */
package com.solvodex.client.v2.domain.model

import com.solvodex.client.v2.domain.model.enum_.Order
import com.solvodex.client.v2.domain.model.enum_.ShowType
import org.joda.time.DateTime

data class TourTimeSlot(
    val tourTimeSlotId: Int,
    val type: ShowType,
    val title: String?,
    val transportPerActivity: Boolean?,
    val subtitle: String?,
    val description: String?,
    val footer: String?,
    val image: Image?,
    val nextTransportType: TransportType?,
    val transportText: String?,
    val order: Order?,
    val showTransport: Boolean?,
    val activities: List<TourActivity>?,
    val timeline: Timeline
) {

    /**
     * Where the slot sits on the day's timeline and how its row is labelled.
     */
    data class Timeline(
        val type: TimelineType?,
        val time: DateTime
    )

    /**
     * Null when activities is null; otherwise only the activities that have coordinates, which may
     * be an empty list.
     */
    val activitiesWithCoordinates: List<TourActivity>?
        get() = activities?.filter { it.coordinates != null }

    /**
     * False for both a null and an empty list, so TourDay.getSlotDisplayIndex skips such slots and
     * returns -1 for them.
     */
    val hasActivitiesWithCoordinates: Boolean
        get() = !activitiesWithCoordinates.isNullOrEmpty()
}
