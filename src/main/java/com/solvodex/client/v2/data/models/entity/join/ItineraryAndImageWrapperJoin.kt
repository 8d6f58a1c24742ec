package com.solvodex.client.v2.data.models.entity.join

/**
 * Join entity for the many-to-many relationship between [Itinerary] and its images.
 *
 * This table allows a single itinerary to be associated with multiple images,
 * and a single image to be associated with multiple itineraries.
 *
 * @property itineraryId The ID of the itinerary (foreign key).
 * @property itineraryImageId The ID of the image (foreign key).
 */
data class ItineraryAndImageWrapperJoin(
    val itineraryId: Int,
    val itineraryImageId: Int
)
