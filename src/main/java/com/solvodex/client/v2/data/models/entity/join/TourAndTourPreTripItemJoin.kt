package com.solvodex.client.v2.data.models.entity.join

/**
 * Pairs one tour id with one pre-trip item id, one row per item of the tour.
 */
data class TourAndTourPreTripItemJoin(
    val tourId: Int,
    val tourPreTripItemId: Int
)
