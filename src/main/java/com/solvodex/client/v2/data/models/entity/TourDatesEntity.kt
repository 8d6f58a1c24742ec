/*
 * Room row for one dated run of a tour, with its times kept as strings.
 */
package com.solvodex.client.v2.data.models.entity

import androidx.room.Entity

/**
 * The key pairs tourId with startDate, so one tour can have several dated rows.
 */
@Entity(primaryKeys = ["tourId", "startDate"])
data class TourDatesEntity(
    val tourId: Int,
    val locationSharing: Int?,
    val startDate: String,
    val startDatetime: String?,
    val endDate: String?,
    val positionTrackStartDatetime: String?,
    val positionTrackEndDatetime: String?
)
