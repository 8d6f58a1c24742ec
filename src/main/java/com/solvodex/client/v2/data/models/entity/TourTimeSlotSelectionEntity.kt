package com.solvodex.client.v2.data.models.entity

import androidx.room.Entity

/**
 * With tourId as the only primary key, a tour keeps one selection; inserting another replaces or
 * conflicts with it.
 */
@Entity(tableName = "TourTimeSlotSelection", primaryKeys = ["tourId"])
data class TourTimeSlotSelectionEntity(
    val tourId: Int,
    val timeSlotId: Int,
    val tourActivityId:Int,
)
