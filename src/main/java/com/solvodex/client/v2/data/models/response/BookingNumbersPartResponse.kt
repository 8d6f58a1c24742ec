/*
 * Holds one booking-number record that Gson parses from JSON, linking a person's name and counts
 * to a group tour and an optional provider.
 */
package com.solvodex.client.v2.data.models.response

import com.google.gson.annotations.SerializedName

/**
 * Each property takes its value from the JSON key named in its SerializedName annotation, so a
 * property can be renamed without changing parsing; every property except groupTour is declared
 * nullable.
 */
data class BookingNumbersPartResponse(
    @SerializedName("created_by") val createdBy: Int?,
    @SerializedName("created_ts") val createdTs: String?,
    @SerializedName("first_name") val firstName: String?,
    @SerializedName("group_tour") val groupTour: GroupTourPartResponse,
    @SerializedName("id") val id: Int?,
    @SerializedName("last_name") val lastName: String?,
    @SerializedName("max_people") val maxPeople: Int?,
    @SerializedName("number") val number: String?,
    @SerializedName("booking") val booking: Double?,
    @SerializedName("provider") val provider: ProviderPartResponse?,
    @SerializedName("registrations_count") val registrationsCount: Int?
)
