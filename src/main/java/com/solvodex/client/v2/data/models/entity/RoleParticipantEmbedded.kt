package com.solvodex.client.v2.data.models.entity

/**
 * Both fields are nullable, so every column of this embedded group may be null.
 */
data class RoleParticipantEmbedded(
    val roleId: Int?,
    val name: String?
)
