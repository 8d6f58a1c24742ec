/*
 * Pairs an item type's id with its version, taking the id from a query's preTripItemTypeId column.
 */
package com.solvodex.client.v2.data.models.entity

import androidx.room.ColumnInfo

data class PreTripItemTypeVersionPart(
    @ColumnInfo(name = "preTripItemTypeId") override val id: Int,
    override val version: Long,
) : IdVersionPart()
