/*
 * Immutable domain record for one itinerary day, with integer id, span and sequence fields,
 * optional text and image, and optional time slots.
 */
package com.solvodex.client.v2.domain

import com.solvodex.client.v2.domain.model.Image
import com.solvodex.client.v2.domain.model.ItineraryTimeSlot

public data class ItineraryDay(
    val itineraryDayId: Int,
    val daySpan: Int,
    val sequence: Int,
    val title: String?,
    val subtitle: String?,
    val description: String?,
    val footer: String?,
    val image: Image?,
    val itineraryTimeSlots: List<ItineraryTimeSlot>?,
)
