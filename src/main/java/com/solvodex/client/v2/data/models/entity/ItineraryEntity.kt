/*
 * Defines the Room row for one itinerary, keyed by itineraryId, holding its text, cost, currency
 * and display settings, with cover and route-map images flattened into prefixed columns.
 */
package com.solvodex.client.v2.data.models.entity

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The two prefixes keep the ImageEmbedded column sets apart, and Room can store the List fields
 * only through registered type converters.
 */
@Entity(tableName = "tbItinerary")
data class ItineraryEntity(
    @PrimaryKey val itineraryId: Int,
    val version: Long,
    val name: String,
    val sequence: Int,
    val description: String?,
    val highlights: String?,
    val notes: String?,
    val packingTips: String?,
    @Embedded(prefix = "coverImage") val coverImageEmbedded: ImageEmbedded?,
    @Embedded(prefix = "routeMapImage") val routeMapImageEmbedded: ImageEmbedded?,
    val branchioLink: String?,
    val cost: Double?,
    val currencyId: Int?,
    val costPrefix: String?,
    val costUnit: String?,
    val bookingUrl: String?,
    val catalogDisplayCurrency: Int?,
    val ontripDisplayCurrency: Int?,
    val scheduleEmbeddeds: List<ScheduleEmbedded>?,
    val months: List<Int>?,
    val customDayTitles: Boolean?,
    val durationDisplay: String?,
)
