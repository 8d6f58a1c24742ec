/*
 * Room entity that keeps one version number per tour id.
 */
package com.solvodex.client.v2.data.models.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The overridden id is stored as column tourId, and the version column carries an index.
 */
@Entity(tableName = "TourVersionPart")
data class TourVersionPart(
    @PrimaryKey
    @ColumnInfo(name = "tourId") override val id: Int,
    @ColumnInfo(name = "version", index = true)
    override val version: Long,
) : IdVersionPart()
