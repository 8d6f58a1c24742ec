package com.solvodex.client.v2.data.models.entity.relation

import androidx.room.Embedded
import androidx.room.Junction
import androidx.room.Relation
import com.solvodex.client.v2.data.models.entity.SupportContactEntity
import com.solvodex.client.v2.data.models.entity.TourOperatorEntity
import com.solvodex.client.v2.data.models.entity.join.TourOperatorAndSupportContactJoin

/**
 * A tour operator with its support contacts.
 */
data class TourOperatorRelation(
    @Embedded val tourOperator: TourOperatorEntity,
    @Relation(
        parentColumn = "tourOperatorId",
        entityColumn = "support_contact_id",
        associateBy = Junction(
            TourOperatorAndSupportContactJoin::class,
            parentColumn = "tour_operator_id",
            entityColumn = "support_contact_id"
        )
    )
    val supportContacts: List<SupportContactEntity>?
)
