package com.solvodex.client.v2.data.models.entity.relation

import androidx.room.Embedded
import androidx.room.Junction
import androidx.room.Relation
import com.solvodex.client.v2.data.models.entity.ItineraryDayEntity
import com.solvodex.client.v2.data.models.entity.ItineraryTimeSlotEntity
import com.solvodex.client.v2.data.models.entity.join.ItineraryDayAndItineraryTimeSlotJoin

/**
 * An itinerary day with its time slots.
 */
data class ItineraryDayRelation(
    @Embedded val itineraryDay: ItineraryDayEntity,
    @Relation(
        entity = ItineraryTimeSlotEntity::class,
        parentColumn = "itineraryDayId",
        entityColumn = "itineraryTimeSlotId",
        associateBy = Junction(ItineraryDayAndItineraryTimeSlotJoin::class)
    )
    val itineraryTimeSlotRelations: List<ItineraryTimeSlotRelation>?
)
