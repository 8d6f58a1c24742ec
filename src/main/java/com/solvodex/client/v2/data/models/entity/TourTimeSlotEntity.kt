/*
 * Room row for one tour time slot, holding a type code, time text, display texts, an image and
 * transport settings.
 */
package com.solvodex.client.v2.data.models.entity

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "tour_time_slot")
data class TourTimeSlotEntity(
    @PrimaryKey val tourTimeSlotId: Int,
    val type: Int,
    val time: String,
    val title: String?,
    val transportPerActivity: Boolean?,
    val subtitle: String?,
    val description: String?,
    val footer: String?,
    @Embedded val imageEmbedded: ImageEmbedded?,
    val timelineTypeId: Int?,
    val nextTransportTypeId: Int?,
    val transportText: String?,
    val orderBy: Int?,
    val showTransport: Boolean?
)
