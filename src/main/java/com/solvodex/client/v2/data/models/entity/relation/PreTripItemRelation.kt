package com.solvodex.client.v2.data.models.entity.relation

import androidx.room.Embedded
import androidx.room.Relation
import com.solvodex.client.v2.data.models.entity.PreTripItemEntity
import com.solvodex.client.v2.data.models.entity.PreTripItemTypeEntity

/**
 * A pre-trip item with its type, null when the type is not stored.
 */
data class PreTripItemRelation(
    @Embedded val preTripItem: PreTripItemEntity,
    @Relation(parentColumn = "preTripItemTypeId", entityColumn = "preTripItemTypeId")
    val preTripItemType: PreTripItemTypeEntity?
)
