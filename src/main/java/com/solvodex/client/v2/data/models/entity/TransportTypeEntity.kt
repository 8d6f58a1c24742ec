package com.solvodex.client.v2.data.models.entity

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The id column keeps its field's name; the icon fields are stored as columns prefixed "icon".
 */
@Entity(tableName = "transport_type")
data class TransportTypeEntity(
    @PrimaryKey
    @ColumnInfo(name = ColumnInfo.INHERIT_FIELD_NAME)
    val transportTypeId: Int,
    val version: Long,
    val name: String,
    @Embedded(prefix = "icon")
    val iconEmbedded: ImageEmbedded?,
    val source: String?,
)
