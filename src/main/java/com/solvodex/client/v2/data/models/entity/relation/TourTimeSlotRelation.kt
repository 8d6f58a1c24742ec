package com.solvodex.client.v2.data.models.entity.relation

import androidx.room.Embedded
import androidx.room.Junction
import androidx.room.Relation
import com.solvodex.client.v2.data.models.entity.TimelineTypeEntity
import com.solvodex.client.v2.data.models.entity.TourActivityEntity
import com.solvodex.client.v2.data.models.entity.TourTimeSlotEntity
import com.solvodex.client.v2.data.models.entity.TransportTypeEntity
import com.solvodex.client.v2.data.models.entity.join.TourTimeSlotAndTourActivityJoin

/**
 * A tour time slot with its timeline type, next transport type and activities; a type is null
 * when it is not stored.
 */
data class TourTimeSlotRelation(
    @Embedded val tourTimeSlot: TourTimeSlotEntity,
    @Relation(parentColumn = "timelineTypeId", entityColumn = "timelineTypeId")
    val timelineType: TimelineTypeEntity?,
    @Relation(parentColumn = "nextTransportTypeId", entityColumn = "transportTypeId")
    val transportType: TransportTypeEntity?,
    @Relation(
        entity = TourActivityEntity::class,
        parentColumn = "tourTimeSlotId",
        entityColumn = "tourActivityId",
        associateBy = Junction(TourTimeSlotAndTourActivityJoin::class)
    )
    val tourActivityRelations: List<TourActivityRelation>?
)
