package com.solvodex.client.v2.data.models.entity.join

/**
 * Pairs one time slot id with one activity id, one row per activity in the slot.
 */
data class TourTimeSlotAndTourActivityJoin(
    val tourTimeSlotId: Int,
    val tourActivityId: Int
)
