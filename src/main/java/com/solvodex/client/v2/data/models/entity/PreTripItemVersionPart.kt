/*
 * Pairs a pre-trip item's id with its version, taking the id from a query's preTripItemId column.
 */
package com.solvodex.client.v2.data.models.entity

import androidx.room.ColumnInfo

data class PreTripItemVersionPart(
    @ColumnInfo(name = "preTripItemId") override val id: Int,
    override val version: Long,
) : IdVersionPart()
