/*
 * Room table row for one itinerary day, keyed by a caller-supplied id.
 */
package com.solvodex.client.v2.data.models.entity

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "tbItineraryDay")
data class ItineraryDayEntity(
    @PrimaryKey val itineraryDayId: Int,
    val daySpan: Int,
    val sequence: Int,
    val title: String?,
    val subtitle: String?,
    val description: String?,
    val footer: String?,
    @Embedded val imageEmbedded: ImageEmbedded?
)
