package com.solvodex.client.v2.data.models.entity.relation

import androidx.room.Embedded
import androidx.room.Junction
import androidx.room.Relation
import com.solvodex.client.v2.data.models.entity.ItineraryActivityEntity
import com.solvodex.client.v2.data.models.entity.ItineraryTimeSlotEntity
import com.solvodex.client.v2.data.models.entity.join.ItineraryTimeSlotAndItineraryActivityJoin

/**
 * An itinerary time slot with its activities.
 */
data class ItineraryTimeSlotRelation(
    @Embedded val itineraryTimeSlot: ItineraryTimeSlotEntity,
    @Relation(
        entity = ItineraryActivityEntity::class,
        parentColumn = "itineraryTimeSlotId",
        entityColumn = "itineraryActivityId",
        associateBy = Junction(ItineraryTimeSlotAndItineraryActivityJoin::class)
    )
    val itineraryActivityRelations: List<ItineraryActivityRelation>?
)
