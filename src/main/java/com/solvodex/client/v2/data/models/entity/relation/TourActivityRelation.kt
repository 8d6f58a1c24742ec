package com.solvodex.client.v2.data.models.entity.relation

import androidx.room.Embedded
import androidx.room.Junction
import androidx.room.Relation
import com.solvodex.client.v2.data.models.entity.ActivityEntity
import com.solvodex.client.v2.data.models.entity.CurrencyEntity
import com.solvodex.client.v2.data.models.entity.TourActivityDocumentEntity
import com.solvodex.client.v2.data.models.entity.TourActivityEntity
import com.solvodex.client.v2.data.models.entity.TransportTypeEntity
import com.solvodex.client.v2.data.models.entity.join.TourActivityAndTourActivityDocumentJoin

/**
 * A tour activity with the activity it offers, the transport to the next stop, its price currency
 * and its documents.
 */
data class TourActivityRelation(
    @Embedded val tourActivity: TourActivityEntity,
    @Relation(entity = ActivityEntity::class, parentColumn = "activityId", entityColumn = ActivityEntity.colId)
    val activityRelation: ActivityRelation,
    @Relation(parentColumn = "nextTransportId", entityColumn = "transportTypeId")
    val nextTransportType: TransportTypeEntity?,
    @Relation(parentColumn = "currencyId", entityColumn = CurrencyEntity.colId)
    val currency: CurrencyEntity?,
    @Relation(
        parentColumn = "tourActivityId",
        entityColumn = "documentId",
        associateBy = Junction(
            TourActivityAndTourActivityDocumentJoin::class,
            parentColumn = "tourActivityId",
            entityColumn = "tourActivityDocumentId"
        )
    )
    val documents: List<TourActivityDocumentEntity>?
)
