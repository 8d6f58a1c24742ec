package com.solvodex.client.v2.data.models.entity

/**
 * Keeps preTripItemId separate from its own tourPreTripItemId; sequence holds the item's position.
 */
data class TourPreTripItemEntity(
    val tourPreTripItemId: Int,
    val preTripItemId: Int,
    val sequence: Int,
    val isRequired: Boolean,
    val isChecked: Boolean
)
