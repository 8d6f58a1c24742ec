package com.solvodex.client.v2.data.models.entity.join

import androidx.room.ColumnInfo
import androidx.room.Entity
import com.solvodex.client.v2.data.models.entity.ActivityDocumentEntity
import com.solvodex.client.v2.data.models.entity.ActivityEntity

/**
 * Represents a **Many-to-Many relationship** between [Activity] and [ActivityDocument].
 *
 * This is a join table that allows a single activity to be associated with multiple documents,
 * and a single document can be shared by multiple activities.
 *
 * @property activityId The foreign key referencing the [Activity] entity.
 * @property activityDocumentId The foreign key referencing the [ActivityDocument] entity.
 */
@Entity(
    tableName = ActivityAndActivityDocumentJoin.TABLE_NAME,
    primaryKeys = [ActivityEntity.colId, ActivityDocumentEntity.colId]
)
data class ActivityAndActivityDocumentJoin(
    @ColumnInfo(name = ActivityEntity.colId) val activityId: Int,
    @ColumnInfo(name = ActivityDocumentEntity.colId) val activityDocumentId: Int,
) {
    companion object {
        const val TABLE_NAME = "activity_and_activity_document_join"
    }
}
