package com.solvodex.client.v2.data.models.entity.join

/**
 * Pairs one tour id with one participant id; each participant of a tour gets its own row.
 */
data class TourAndTourParticipantJoin(
    val tourId: Int,
    val tourParticipantId: Int
)
