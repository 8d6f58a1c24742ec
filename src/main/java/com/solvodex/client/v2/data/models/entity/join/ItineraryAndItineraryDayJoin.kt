package com.solvodex.client.v2.data.models.entity.join

import androidx.room.Entity

/**
 * Join table for the many-to-many relationship between [Itinerary] and [ItineraryDay].
 *
 * This entity maps itineraries to their respective days, allowing a single
 * itinerary to span multiple days, and a single day to be reused across different itineraries.
 *
 * @property itineraryId ID of the parent itinerary.
 * @property itineraryDayId ID of the associated day.
 */
@Entity(primaryKeys = ["itineraryId", "itineraryDayId"])
data class ItineraryAndItineraryDayJoin(
    val itineraryId: Int,
    val itineraryDayId: Int,
)
