/*
 * Stores pre-trip items in tbPreTripItem keyed by preTripItemId, where preTripItemTypeId names a
 * type row, though no foreign key is declared to enforce that link.
 */
package com.solvodex.client.v2.data.models.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "tbPreTripItem")
data class PreTripItemEntity(
    @PrimaryKey val preTripItemId: Int,
    val version: Long,
    val name: String,
    val preTripItemTypeId: Int,
    val text: String?,
    val link: String?,
    val isDeepLink: Boolean
)
