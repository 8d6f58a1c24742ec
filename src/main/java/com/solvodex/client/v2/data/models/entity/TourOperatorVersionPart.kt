/*
 * Reads the tourOperatorId column as the overridden id, alongside a version.
 */
package com.solvodex.client.v2.data.models.entity

import androidx.room.ColumnInfo

data class TourOperatorVersionPart(
    @ColumnInfo(name = "tourOperatorId") override val id: Int,
    override val version: Long
) : IdVersionPart()
