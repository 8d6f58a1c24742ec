package com.solvodex.client.v2.data.models.entity.relation

import androidx.room.Embedded
import androidx.room.Relation
import com.solvodex.client.v2.data.models.entity.ActivityEntity
import com.solvodex.client.v2.data.models.entity.CurrencyEntity
import com.solvodex.client.v2.data.models.entity.ItineraryActivityEntity

/**
 * An itinerary activity with the activity it offers and its price currency.
 */
data class ItineraryActivityRelation(
    @Embedded val itineraryActivity: ItineraryActivityEntity,
    @Relation(entity = ActivityEntity::class, parentColumn = "activityId", entityColumn = ActivityEntity.colId)
    val activityRelation: ActivityRelation,
    @Relation(parentColumn = "currencyId", entityColumn = CurrencyEntity.colId)
    val currency: CurrencyEntity?
)
