/*
 * Room join table linking tour time slots to activities, one row per pair.
 */
package com.solvodex.client.v2.data.models.entity.join

import androidx.room.Entity

@Entity(primaryKeys = ["tourTimeSlotId", "tourActivityId"])
data class TourTimeSlotAndTourActivityJoin(
    val tourTimeSlotId: Int,
    val tourActivityId: Int
)
