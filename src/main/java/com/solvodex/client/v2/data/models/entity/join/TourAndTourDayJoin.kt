/*
 * Room join table linking tours to tour days, one row per pair.
 */
package com.solvodex.client.v2.data.models.entity.join

import androidx.room.Entity

@Entity(primaryKeys = ["tourId", "tourDayId"])
data class TourAndTourDayJoin(
    val tourId: Int,
    val tourDayId: Int
)
