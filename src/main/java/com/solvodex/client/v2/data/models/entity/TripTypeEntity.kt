package com.solvodex.client.v2.data.models.entity

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The id column keeps its field's name; the image fields are stored as columns prefixed "image".
 */
@Entity(tableName = "trip_type")
data class TripTypeEntity(
    @PrimaryKey
    @ColumnInfo(name = ColumnInfo.INHERIT_FIELD_NAME)
    val tripTypeId: Int,
    val version: Long,
    val name: String,
    @Embedded(prefix = "image")
    val imageEmbedded: ImageEmbedded?,
    val description: String?,
    val sequence: Int?,
)
