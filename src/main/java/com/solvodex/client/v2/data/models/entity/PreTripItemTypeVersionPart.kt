package com.solvodex.client.v2.data.models.entity

/**
 * Id and version of a pre-trip item type, typed as an IdVersionPart.
 */
data class PreTripItemTypeVersionPart(
    override val id: Int,
    override val version: Long,
) : IdVersionPart()
