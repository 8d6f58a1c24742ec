/*
 * Stores each itinerary time slot as one row of the Room table tbItineraryTimeSlot, keyed by
 * itineraryTimeSlotId, with @Embedded flattening the image's fields into columns of the same row.
 */
package com.solvodex.client.v2.data.models.entity

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "tbItineraryTimeSlot")
data class ItineraryTimeSlotEntity(
    @PrimaryKey val itineraryTimeSlotId: Int,
    val type: Int,
    val time: String,
    val title: String?,
    val subtitle: String?,
    val description: String?,
    val footer: String?,
    @Embedded val imageEmbedded: ImageEmbedded?,
    val timelineType: Int?,
    val nextTransport: Int?,
    val transportText: String?,
    val orderBy: Int?
)
