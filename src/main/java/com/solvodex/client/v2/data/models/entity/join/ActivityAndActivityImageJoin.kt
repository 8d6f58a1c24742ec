package com.solvodex.client.v2.data.models.entity.join

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import com.solvodex.client.v2.data.models.entity.ActivityEntity
import com.solvodex.client.v2.data.models.entity.ActivityImageEntity

/**
 * Represents a **Many-to-Many relationship** between [Activity] and [ActivityImage].
 *
 * This allows one activity to be associated with multiple images, and one image to be shared by multiple activities.
 *
 * @property activityId Foreign key to [Activity].
 * @property activityImageId Foreign key to [ActivityImage].
 */
@Entity(
    tableName = ActivityAndActivityImageJoin.TABLE_NAME,
    primaryKeys = [ActivityEntity.colId, ActivityImageEntity.colId],
    foreignKeys = [ForeignKey(entity = ActivityEntity::class, parentColumns = [ActivityEntity.colId], childColumns = [ActivityEntity.colId], onDelete = ForeignKey.CASCADE)]
)
data class ActivityAndActivityImageJoin(
    @ColumnInfo(name = ActivityEntity.colId) val activityId: Int,
    @ColumnInfo(name = ActivityImageEntity.colId) val activityImageId: Int,
) {
    companion object {
        const val TABLE_NAME = "activity_and_activity_image_join"
    }
}
