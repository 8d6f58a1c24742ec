package com.solvodex.client.v2.data.models.entity.join

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import com.solvodex.client.v2.data.models.entity.ItineraryEntity

/**
 * Join entity for the many-to-many relationship between [Itinerary] and its images.
 *
 * This table allows a single itinerary to be associated with multiple images,
 * and a single image to be associated with multiple itineraries.
 *
 * @property itineraryId The ID of the itinerary (foreign key).
 * @property itineraryImageId The ID of the image (foreign key).
 */
@Entity(
    tableName = "itinerary_and_itinerary_image_join",
    primaryKeys = ["itineraryId", "itinerary_image_id"],
    foreignKeys = [ForeignKey(entity = ItineraryEntity::class, parentColumns = ["itineraryId"], childColumns = ["itineraryId"], onDelete = ForeignKey.CASCADE)]
)
data class ItineraryAndImageWrapperJoin(
    val itineraryId: Int,
    @ColumnInfo(name = "itinerary_image_id") val itineraryImageId: Int
)
