/*
 * Room entity that keeps one version number per transport type id.
 */
package com.solvodex.client.v2.data.models.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The overridden id is the primary key in column transportTypeId, and version carries an index.
 */
@Entity(tableName = "TransportTypeVersionPart")
data class TransportTypeVersionPart(
    @PrimaryKey
    @ColumnInfo(name = "transportTypeId") override val id: Int,
    @ColumnInfo(name = "version", index = true)
    override val version: Long,
) : IdVersionPart()
