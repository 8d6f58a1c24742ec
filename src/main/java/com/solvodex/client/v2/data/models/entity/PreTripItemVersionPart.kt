package com.solvodex.client.v2.data.models.entity

/**
 * Id and version of a pre-trip item, typed as an IdVersionPart.
 */
data class PreTripItemVersionPart(
    override val id: Int,
    override val version: Long,
) : IdVersionPart()
