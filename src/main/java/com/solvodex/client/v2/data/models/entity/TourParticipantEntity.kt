package com.solvodex.client.v2.data.models.entity

/**
 * Links a participant to its user by tourParticipantUserId; the role may be absent.
 */
data class TourParticipantEntity(
    val tourParticipantId: Int,
    val tourParticipantUserId: Int,
    val roleParticipantEmbedded: RoleParticipantEmbedded?
)
