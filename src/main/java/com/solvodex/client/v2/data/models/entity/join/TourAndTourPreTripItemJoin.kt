/*
 * Room join table linking tours to their pre-trip items.
 */
package com.solvodex.client.v2.data.models.entity.join

import androidx.room.Entity

/**
 * Key columns keep the property names as they are, one row per tour and item pair.
 */
@Entity(
    tableName = "tour_and_tour_pre_trip_item_join",
    primaryKeys = ["tourId", "tourPreTripItemId"]
)
data class TourAndTourPreTripItemJoin(
    val tourId: Int,
    val tourPreTripItemId: Int
)
