/*
 * Holds one Room row of the Tour table, keyed by tourId; the cover image's fields are stored as
 * columns of this same row under the coverImage prefix.
 */
package com.solvodex.client.v2.data.models.entity

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "Tour")
data class TourEntity(
    @PrimaryKey val tourId: Int,
    val version: Long,
    val name: String,
    val description: String?,
    val startDate: String,
    val startDatetime: String?,
    val endDate: String?,
    val dayCount: Int,
    val displayCurrency: Int,
    val branchioLink: String?,
    val cost: Double?,
    @Embedded(prefix = "coverImage") val coverImage: ImageEmbedded?,
    val currencyId: Int?,
    val costPrefix: String?,
    val costUnit: String?,
    val kmlFile: String?,
    val positionTrackStartDatetime: String?,
    val positionTrackEndDatetime: String?,
    val stub: Boolean,
    val locationSharing: Int?
) {
    /**
     * Computed, not a stored column: it uses startDatetime and falls back to startDate when that
     * is null.
     */
    val startTime: String
        get() = startDatetime ?: startDate
}
