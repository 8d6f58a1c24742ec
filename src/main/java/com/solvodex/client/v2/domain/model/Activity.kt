/*
 * Models one activity as an immutable value whose optional details are nullable, and derives a
 * cover image and a single rating from its lists. The nearby field holds further Activity values
 * of the same shape.
 */
package com.solvodex.client.v2.domain.model

import com.solvodex.client.markers.Coordinates
import com.solvodex.client.v2.domain.model.enum_.ActivityType
import com.solvodex.client.v2.domain.model.enum_.PaymentType
import com.solvodex.client.v2.domain.model.enum_.PriceLevel
import com.solvodex.client.v2.domain.model.enum_.PriceType
import org.joda.time.DateTime

data class Activity(
    val activityId: Int,
    val version: Long,
    val type: ActivityType,
    val name: String,
    val description: String?,
    val previewText: String?,
    val country: Int?,
    val website: String?,
    val address: String?,
    val email: String?,
    val phone: String?,
    val coordinates: Coordinates?,
    val minDuration: DateTime?,
    val maxDuration: DateTime?,
    val googlePlaceId: String?,
    val paymentType: PaymentType?,
    val priceType: PriceType?,
    val priceLevel: PriceLevel?,
    val costMin: Double?,
    val costMax: Double?,
    val currency: Currency?,
    val costPrefix: String?,
    val costUnit: String?,
    val openingHours: List<OpeningHours>?,
    val timezone: String?,
    val images: List<ImageWrapper>?,
    val documents: List<ActivityDocument>?,
    val ratings: List<ActivityRating>?,
    val nearby: List<Activity>?
){
    /**
     * Picks the wrapper with the lowest sequence, keeping the first one on ties; null when images
     * is null or empty.
     */
    fun getCoverImage(): Image? = images
        ?.minByOrNull(ImageWrapper::sequence)
        ?.image

    /**
     * Takes only the first rating in list order; null if ratings is null or empty.
     */
    fun getRating(): ActivityRating? = ratings?.firstOrNull()
}
