package com.solvodex.client.v2.data.models.entity

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Stored in the user table with the id column named after its field. The position embed has no
 * prefix, so its column names must not clash with this entity's columns.
 */
@Entity(tableName = "user")
data class UserEntity(
    @PrimaryKey
    @ColumnInfo(name = ColumnInfo.INHERIT_FIELD_NAME)
    val userId: Int,
    val version: Long,
    val login: String,
    val email: String,
    val firstName: String?,
    val lastName: String?,
    val displayName: String,
    val phone: String?,
    val isStaff: Boolean?,
    @Embedded
    val latestPositionEmbedded: UserLatestPositionEmbedded?,
    val positionStatus: String?,
    @Embedded(prefix = "avatarImage")
    val avatarImageEmbedded: ImageEmbedded?,
    val twistId: String?,
    val twistApiKey: String?,
)
