package com.solvodex.client.v2.data.models.entity

import androidx.room.ColumnInfo

/**
 * The column name maps id onto timelineTypeId, letting TimelineType queries fill this id-version
 * pair.
 */
data class TimelineTypeVersionPart(
    @ColumnInfo(name = "timelineTypeId") override val id: Int,
    override val version: Long
) : IdVersionPart()
