/*
 * Room row for one tour day section, holding its texts and a map file.
 */
package com.solvodex.client.v2.data.models.entity

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The embedded image's fields are stored as columns of this same table.
 */
@Entity(tableName = "TourDay")
data class TourDayEntity(
    @PrimaryKey val tourDayId: Int,
    val daySpan: Int,
    val sequence: Int,
    val title: String?,
    val subtitle: String?,
    val description: String?,
    val footer: String?,
    @Embedded val imageEmbedded: ImageEmbedded?,
    val type: Int?,
    val kmlFile: String?
)
