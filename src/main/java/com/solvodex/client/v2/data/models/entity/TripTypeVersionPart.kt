/*
 * Room entity that keeps one version number per trip type id.
 */
package com.solvodex.client.v2.data.models.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The overridden id is the primary key in column tripTypeId, and version carries an index.
 */
@Entity(tableName = "TripTypeVersionPart")
data class TripTypeVersionPart(
    @PrimaryKey
    @ColumnInfo(name = "tripTypeId") override val id: Int,
    @ColumnInfo(name = "version", index = true)
    override val version: Long,
) : IdVersionPart()
