/*
 * Room table row for one tour participant, linked to a participant user through
 * tourParticipantUserId.
 */
package com.solvodex.client.v2.data.models.entity

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "tour_participant")
data class TourParticipantEntity(
    @PrimaryKey @ColumnInfo(name = "tour_participant_id") val tourParticipantId: Int,
    @ColumnInfo(name = "tour_participant_user_id") val tourParticipantUserId: Int,
    @Embedded(prefix = "role_") val roleParticipantEmbedded: RoleParticipantEmbedded?
)
