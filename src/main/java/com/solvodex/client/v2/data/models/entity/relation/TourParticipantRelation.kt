package com.solvodex.client.v2.data.models.entity.relation

import androidx.room.Embedded
import androidx.room.Relation
import com.solvodex.client.v2.data.models.entity.TourParticipantEntity
import com.solvodex.client.v2.data.models.entity.TourParticipantUserEntity

/**
 * A tour participant with its user, null when the user row is not stored.
 */
data class TourParticipantRelation(
    @Embedded val tourParticipant: TourParticipantEntity,
    @Relation(parentColumn = "tour_participant_user_id", entityColumn = "tour_participant_user_id")
    val tourParticipantUser: TourParticipantUserEntity?
)
