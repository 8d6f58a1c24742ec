/*
 * Room row tying a pre-trip item id to a sequence position, a required flag and a checked state.
 */
package com.solvodex.client.v2.data.models.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "tour_pre_trip_item")
data class TourPreTripItemEntity(
    @PrimaryKey val tourPreTripItemId: Int,
    val preTripItemId: Int,
    val sequence: Int,
    val isRequired: Boolean,
    val isChecked: Boolean
)
