package com.solvodex.client.v2.data.models.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Equality compares only preTripItemId, isRequired and sequence, so two entities differing in
 * itineraryPreTripItemId are equal.
 */
@Entity(tableName = "tbItineraryPreTripItem")
data class ItineraryPreTripItemEntity(
    val preTripItemId: Int?,
    val isRequired: Boolean?,
    val sequence: Int,
) {
    // Kept out of the constructor so it is excluded from equals, hashCode, toString and copy
    @PrimaryKey(autoGenerate = true)
    var itineraryPreTripItemId: Int? = null
}
