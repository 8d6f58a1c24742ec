package com.solvodex.client.v2.data.models.entity

/**
 * Pairs an itinerary id with its version, sharing the IdVersionPart contract with other parts.
 */
data class ItineraryVersionPart(
    override val id: Int,
    override val version: Long,
) : IdVersionPart()
