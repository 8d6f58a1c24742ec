package com.solvodex.client.v2.data.models.entity.join

import androidx.room.Entity

/**
 * Join table for the many-to-many relationship between [Itinerary] and [TripType].
 *
 * This allows associating multiple trip types with one itinerary
 * and supporting reusable trip types across multiple itineraries.
 *
 * @property itineraryId ID of the associated [Itinerary].
 * @property tripTypeId ID of the related [TripType].
 */
@Entity(primaryKeys = ["itineraryId", "tripTypeId"])
data class ItineraryAndTripTypeJoin(
    val itineraryId: Int,
    val tripTypeId: Int
)
