/*
 * Room entity that keeps one version number per user id.
 */
package com.solvodex.client.v2.data.models.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The overridden id is stored as primary key column userId, and the version column is indexed.
 */
@Entity(tableName = "UserVersionPart")
data class UserVersionPart(
    @PrimaryKey
    @ColumnInfo(name = "userId") override val id: Int,
    @ColumnInfo(name = "version", index = true)
    override val version: Long,
) : IdVersionPart()
