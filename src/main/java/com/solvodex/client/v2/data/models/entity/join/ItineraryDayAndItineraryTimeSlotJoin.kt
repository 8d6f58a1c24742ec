package com.solvodex.client.v2.data.models.entity.join

import androidx.room.Entity

/**
 * Join table for the many-to-many relationship between [ItineraryDay] and [ItineraryTimeSlot].
 *
 * This enables each itinerary day to contain multiple scheduled time slots.
 * @property itineraryDayId ID of the [ItineraryDay] this slot belongs to.
 * @property itineraryTimeSlotId ID of the associated [ItineraryTimeSlot].
 */
@Entity(primaryKeys = ["itineraryDayId", "itineraryTimeSlotId"])
data class ItineraryDayAndItineraryTimeSlotJoin(
    val itineraryDayId: Int,
    val itineraryTimeSlotId: Int,
)
