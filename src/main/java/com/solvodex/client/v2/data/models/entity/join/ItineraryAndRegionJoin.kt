package com.solvodex.client.v2.data.models.entity.join

import androidx.room.Entity

/**
 * Join table for the many-to-many relationship between [Itinerary] and [Region].
 *
 * This table supports itineraries spanning multiple regions,
 * and allows regions to be used in multiple itineraries.
 *
 * @property itineraryId ID of the related [Itinerary].
 * @property regionId ID of the associated [Region].
 */
@Entity(primaryKeys = ["itineraryId", "regionId"])
data class ItineraryAndRegionJoin(
    val itineraryId: Int,
    val regionId: Int
)
