/*
 * Room table row for one itinerary activity, holding its order, selection flag and optional cost
 * range.
 */
package com.solvodex.client.v2.data.models.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room assigns itineraryActivityId on insert while it is null, so freshly constructed rows carry
 * no key until saved.
 */
@Entity(tableName = "tbItineraryActivity")
data class ItineraryActivityEntity(
    val activityId: Int,
    val sequence: Int,
    val isSelected: Boolean,
    val paymentType: Int,
    val priceType: Int,
    val priceLevel: Int?,
    val costMin: Double?,
    val costMax: Double?,
    val currencyId: Int?,
    val costPrefix: String?,
    val costUnit: String?
){
    // Set after construction; not part of equals, hashCode or toString
    @PrimaryKey(autoGenerate = true)
    var itineraryActivityId: Int? = null
}
