package com.solvodex.client.v2.data.models.entity

/**
 * Both fields override IdVersionPart, so equality compares the id and version pair.
 */
data class TourOperatorVersionPart(
    override val id: Int,
    override val version: Long
) : IdVersionPart()
