/*
 * Room join table linking tours to their participants, many to many.
 */
package com.solvodex.client.v2.data.models.entity.join

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * The composite key over both snake_case columns allows one row per tour and participant pair.
 */
@Entity(
    tableName = "tour_and_tour_participant_join",
    primaryKeys = ["tour_id", "tour_participant_id"]
)
data class TourAndTourParticipantJoin(
    @ColumnInfo(name = "tour_id") val tourId: Int,
    @ColumnInfo(name = "tour_participant_id") val tourParticipantId: Int
)
