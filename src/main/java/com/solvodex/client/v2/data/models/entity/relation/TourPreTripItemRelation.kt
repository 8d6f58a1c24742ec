package com.solvodex.client.v2.data.models.entity.relation

import androidx.room.Embedded
import androidx.room.Relation
import com.solvodex.client.v2.data.models.entity.PreTripItemEntity
import com.solvodex.client.v2.data.models.entity.TourPreTripItemEntity

/**
 * A tour's pre-trip item with the item it refers to.
 */
data class TourPreTripItemRelation(
    @Embedded val tourPreTripItem: TourPreTripItemEntity,
    @Relation(entity = PreTripItemEntity::class, parentColumn = "preTripItemId", entityColumn = "preTripItemId")
    val preTripItemRelation: PreTripItemRelation
)
