/*
 * Describes one Room activity_image row keyed by its own id; the embedded image's fields become
 * columns of this same table, beside sequence, caption and an optional video URL.
 */
package com.solvodex.client.v2.data.models.entity

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = ActivityImageEntity.TABLE_NAME)
data class ActivityImageEntity(
    @PrimaryKey @ColumnInfo(name = ActivityImageEntity.colId) val activityImageId: Int,
    @Embedded val imageEmbedded: ImageEmbedded,
    val sequence: Int,
    val caption: String?,
    val videoUrl: String?
) {
    companion object {
        const val TABLE_NAME = "activity_image"
        const val colId = "activity_image_id"
    }
}
