package com.solvodex.client.v2.data.models.entity.relation

import androidx.room.Embedded
import androidx.room.Relation
import com.solvodex.client.v2.data.models.entity.ItineraryPreTripItemEntity
import com.solvodex.client.v2.data.models.entity.PreTripItemEntity

/**
 * An itinerary's pre-trip item with the item it refers to, null when that item is not stored.
 */
data class ItineraryPreTripItemRelation(
    @Embedded val itineraryPreTripItem: ItineraryPreTripItemEntity,
    @Relation(entity = PreTripItemEntity::class, parentColumn = "preTripItemId", entityColumn = "preTripItemId")
    val preTripItemRelation: PreTripItemRelation?
)
