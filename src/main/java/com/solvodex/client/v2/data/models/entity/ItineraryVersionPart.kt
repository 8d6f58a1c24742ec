/*
 * Pairs an itinerary id with its version, taking the id from a query's itineraryId column.
 */
package com.solvodex.client.v2.data.models.entity

import androidx.room.ColumnInfo

data class ItineraryVersionPart(
    @ColumnInfo(name = "itineraryId") override val id: Int,
    override val version: Long,
) : IdVersionPart()
