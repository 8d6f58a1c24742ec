package com.solvodex.client.v2.data.models.entity.relation

import androidx.room.Embedded
import androidx.room.Junction
import androidx.room.Relation
import com.solvodex.client.v2.data.models.entity.TourDayEntity
import com.solvodex.client.v2.data.models.entity.TourEntity
import com.solvodex.client.v2.data.models.entity.TourParticipantEntity
import com.solvodex.client.v2.data.models.entity.TourPreTripItemEntity
import com.solvodex.client.v2.data.models.entity.join.TourAndTourDayJoin
import com.solvodex.client.v2.data.models.entity.join.TourAndTourParticipantJoin
import com.solvodex.client.v2.data.models.entity.join.TourAndTourPreTripItemJoin

/**
 * A tour with its days, pre-trip items and participants, each linked through its join table.
 */
data class TourRelation(
    @Embedded val tour: TourEntity,
    @Relation(
        entity = TourDayEntity::class,
        parentColumn = "tourId",
        entityColumn = "tourDayId",
        associateBy = Junction(TourAndTourDayJoin::class)
    )
    val tourDayRelations: List<TourDayRelation>?,
    @Relation(
        entity = TourPreTripItemEntity::class,
        parentColumn = "tourId",
        entityColumn = "tourPreTripItemId",
        associateBy = Junction(TourAndTourPreTripItemJoin::class)
    )
    val tourPreTripItemRelations: List<TourPreTripItemRelation>?,
    @Relation(
        entity = TourParticipantEntity::class,
        parentColumn = "tourId",
        entityColumn = "tour_participant_id",
        associateBy = Junction(
            TourAndTourParticipantJoin::class,
            parentColumn = "tour_id",
            entityColumn = "tour_participant_id"
        )
    )
    val tourParticipantRelations: List<TourParticipantRelation>?
)
