package com.solvodex.client.v2.data.models.entity.relation

import androidx.room.Embedded
import androidx.room.Junction
import androidx.room.Relation
import com.solvodex.client.v2.data.models.entity.TourDayEntity
import com.solvodex.client.v2.data.models.entity.TourTimeSlotEntity
import com.solvodex.client.v2.data.models.entity.join.TourDayAndTourTimeSlotJoin

/**
 * A tour day with its time slots.
 */
data class TourDayRelation(
    @Embedded val tourDay: TourDayEntity,
    @Relation(
        entity = TourTimeSlotEntity::class,
        parentColumn = "tourDayId",
        entityColumn = "tourTimeSlotId",
        associateBy = Junction(TourDayAndTourTimeSlotJoin::class)
    )
    val tourTimeSlotRelations: List<TourTimeSlotRelation>?
)
