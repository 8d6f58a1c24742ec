/*
 * Stores pre-trip item types in tbPreTripItemType keyed by preTripItemTypeId, each with a version
 * and an integer renderingType.
 */
package com.solvodex.client.v2.data.models.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "tbPreTripItemType")
data class PreTripItemTypeEntity(
    @PrimaryKey val preTripItemTypeId: Int,
    val version: Long,
    val name: String,
    val renderingType: Int
)
