/*
 * Room row for TimelineType, keyed by timelineTypeId with a version; the optional icon is stored
 * in icon_-prefixed columns.
 */
package com.solvodex.client.v2.data.models.entity

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "TimelineType")
data class TimelineTypeEntity(
    @PrimaryKey val timelineTypeId: Int,
    val version: Long,
    val name: String?,
    @Embedded(prefix = "icon_") val iconEmbedded: ImageEmbedded?,
    val showTime: Boolean,
    val showLabel: Boolean,
    val showIcon: Boolean
)
