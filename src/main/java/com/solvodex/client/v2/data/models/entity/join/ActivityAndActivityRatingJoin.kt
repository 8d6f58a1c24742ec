package com.solvodex.client.v2.data.models.entity.join

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import com.solvodex.client.v2.data.models.entity.ActivityEntity
import com.solvodex.client.v2.data.models.entity.ActivityRatingEntity

/**
 * Represents a **Many-to-Many relationship** between [Activity] and [ActivityRating].
 *
 * Allows a single activity to be associated with multiple ratings,
 * and a single rating to be shared by multiple activities.
 *
 * @property activityId The foreign key referencing the parent [Activity].
 * @property activityRatingId The foreign key referencing the associated [ActivityRating].
 */
@Entity(
    tableName = ActivityAndActivityRatingJoin.TABLE_NAME,
    primaryKeys = [ActivityEntity.colId, ActivityRatingEntity.colId],
    foreignKeys = [ForeignKey(entity = ActivityEntity::class, parentColumns = [ActivityEntity.colId], childColumns = [ActivityEntity.colId], onDelete = ForeignKey.CASCADE)]
)
data class ActivityAndActivityRatingJoin(
    @ColumnInfo(name = ActivityEntity.colId) val activityId: Int,
    @ColumnInfo(name = ActivityRatingEntity.colId) val activityRatingId: Int,
) {
    companion object {
        const val TABLE_NAME = "activity_and_activity_rating_join"
    }
}
