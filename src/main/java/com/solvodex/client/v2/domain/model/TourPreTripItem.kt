/*
 * Places a pre-trip item in a tour, with its order, required flag and checked state.
 */
package com.solvodex.client.v2.domain.model

data class TourPreTripItem(
    val tourPreTripItemId: Int,
    val preTripItem: PreTripItem,
    val sequence: Int,
    val isRequired: Boolean,
    val isChecked: Boolean
)
