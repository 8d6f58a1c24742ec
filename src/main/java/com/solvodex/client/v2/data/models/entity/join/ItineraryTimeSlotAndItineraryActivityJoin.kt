package com.solvodex.client.v2.data.models.entity.join

import androidx.room.Entity

/**
 * Join table for the many-to-many relationship between [ItineraryTimeSlot] and [ItineraryActivity].
 *
 * This relationship allows multiple activities to be associated with one time slot.
 * @property itineraryTimeSlotId ID of the [ItineraryTimeSlot] the activity is scheduled in.
 * @property itineraryActivityId ID of the associated [ItineraryActivity].
 */
@Entity(primaryKeys = ["itineraryTimeSlotId", "itineraryActivityId"])
data class ItineraryTimeSlotAndItineraryActivityJoin(
    val itineraryTimeSlotId: Int,
    val itineraryActivityId: Int,
)
