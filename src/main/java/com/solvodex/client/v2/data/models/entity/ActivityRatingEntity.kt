/*
 * Defines the Room table row for one activity rating: per-star review counts, a total count, an
 * average star value, optional source details and an entry type.
 */
package com.solvodex.client.v2.data.models.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The table and key column names come from the companion constants, so other code can reuse them
 * instead of repeating strings.
 */
@Entity(tableName = ActivityRatingEntity.TABLE_NAME)
data class ActivityRatingEntity(
    @PrimaryKey @ColumnInfo(name = ActivityRatingEntity.colId) val activityRatingId: Int,
    val includeInAggregate: Boolean,
    val pctsInsteadOfCounts: Boolean,
    val reviewCount1Star: Long,
    val reviewCount2Star: Long,
    val reviewCount3Star: Long,
    val reviewCount4Star: Long,
    val reviewCount5Star: Long,
    val reviewCount: Long,
    val reviewSourceName: String?,
    val reviewSourceUrl: String?,
    val starRating: Double,
    val dateLastUpdated: String?,
    val entryType: String
) {
    /**
     * These are const because Room annotation arguments need compile-time values.
     */
    companion object {
        const val TABLE_NAME = "activity_rating"
        const val colId = "activity_rating_id"
    }
}
