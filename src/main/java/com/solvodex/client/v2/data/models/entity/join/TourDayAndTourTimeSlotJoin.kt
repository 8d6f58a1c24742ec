package com.solvodex.client.v2.data.models.entity.join

/**
 * Pairs one tour day id with one time slot id, one row per slot of that day.
 */
data class TourDayAndTourTimeSlotJoin(
    val tourDayId: Int,
    val tourTimeSlotId: Int
)
