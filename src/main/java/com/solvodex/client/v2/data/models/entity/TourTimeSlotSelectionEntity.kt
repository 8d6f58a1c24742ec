package com.solvodex.client.v2.data.models.entity

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * Keyed by tour and time slot, so a tour keeps one selection per slot; inserting another for the
 * same slot replaces or conflicts with it.
 */
@Entity(tableName = "tour_time_slot_selection", primaryKeys = ["tour_id", "time_slot_id"])
data class TourTimeSlotSelectionEntity(
    @ColumnInfo(name = "tour_id") val tourId: Int,
    @ColumnInfo(name = "time_slot_id") val timeSlotId: Int,
    val tourActivityId:Int,
)
