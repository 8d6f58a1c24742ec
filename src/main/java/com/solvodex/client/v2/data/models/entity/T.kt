package com.solvodex.client.v2.data.models.entity

import androidx.room.ColumnInfo

/**
 * Column names shared by several entities.
 */
object T {
    /**
     * The id column keeps the name of the field it annotates (userId, tripTypeId,
     * transportTypeId), the name the queries use.
     */
    const val id = ColumnInfo.INHERIT_FIELD_NAME
}
