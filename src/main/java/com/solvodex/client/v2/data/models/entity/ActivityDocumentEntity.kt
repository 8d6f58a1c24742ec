package com.solvodex.client.v2.data.models.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A document attached to activities: a link to an on-trip document row and its position.
 */
@Entity(tableName = ActivityDocumentEntity.TABLE_NAME)
data class ActivityDocumentEntity(
    @PrimaryKey
    @ColumnInfo(name = colId)
    val activityDocumentId: Int,
    val ontripDocumentId: Int?,
    val sequence: Int
) {
    companion object {
        /**
         * Room table name; queries and relations on this table rely on it.
         */
        const val TABLE_NAME = "activity_document"
        /**
         * Primary key column; ActivityRelation matches documents to activities through the
         * junction on this name.
         */
        const val colId = "activity_document_id"
    }
}
