/*
 * Describes an Activity as placed in an itinerary, with its sequence, a selection flag and its
 * payment and pricing details.
 */
package com.solvodex.client.v2.domain.model

import com.solvodex.client.v2.domain.model.enum_.PaymentType
import com.solvodex.client.v2.domain.model.enum_.PriceLevel
import com.solvodex.client.v2.domain.model.enum_.PriceType

/**
 * costMin and costMax are each nullable, so either bound of a price range may be missing.
 */
data class ItineraryActivity(
    val itineraryActivityId: Int,
    val activity: Activity,
    val sequence: Int,
    val isSelected: Boolean,
    val paymentType: PaymentType,
    val priceType: PriceType,
    val priceLevel: PriceLevel?,
    val costMin: Double?,
    val costMax: Double?,
    val currency: Currency?,
    val costPrefix: String?,
    val costUnit: String?
)
