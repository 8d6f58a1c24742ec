/*
 * Models one timed slot of an itinerary: its display texts, an optional image, transport details,
 * an ordering choice and the activities it holds.
 */
package com.solvodex.client.v2.domain.model

import com.solvodex.client.v2.domain.model.enum_.Order
import com.solvodex.client.v2.domain.model.enum_.ShowType

/**
 * itineraryActivities is nullable, so a null list is distinct from an empty one.
 */
data class ItineraryTimeSlot(
    val itineraryTimeSlotId: Int,
    val type: ShowType,
    val time: String,
    val title: String?,
    val subtitle: String?,
    val description: String?,
    val footer: String?,
    val image: Image?,
    val timelineType: Int?,
    val nextTransport: Int?,
    val transportText: String?,
    val orderBy: Order?,
    val itineraryActivities: List<ItineraryActivity>?
)
