/*
 * Room join table linking tour days to their time slots; with no tableName, Room names the table
 * after the class.
 */
package com.solvodex.client.v2.data.models.entity.join

import androidx.room.Entity

@Entity(primaryKeys = ["tourDayId", "tourTimeSlotId"])
data class TourDayAndTourTimeSlotJoin(
    val tourDayId: Int,
    val tourTimeSlotId: Int
)
