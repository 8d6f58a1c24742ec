package com.solvodex.client.v2.data.models.entity.join

import androidx.room.Entity

/**
 * Join table for the many-to-many relationship between [Itinerary] and [ItineraryPreTripItem].
 *
 * This enables each itinerary to have multiple pre-trip items,
 * and allows shared or reusable ones where applicable.
 *
 * @property itineraryId ID of the related [Itinerary].
 * @property itineraryPreTripItemId ID of the associated [ItineraryPreTripItem].
 */
@Entity(primaryKeys = ["itineraryId", "itineraryPreTripItemId"])
data class ItineraryAndItineraryPreTripItemJoin(
    val itineraryId: Int,
    val itineraryPreTripItemId: Int,
)
