/*
 * Gson model of a booking-number search answer; every field but status is nullable, so it may be
 * missing.
 */
package com.solvodex.client.v2.data.models.response

import com.google.gson.annotations.SerializedName

/**
 * The booking_numbers and user_itinerary_id keys map to renamed properties.
 */
data class BookingSearchSuccessResponse(
    @SerializedName("status") val status: String,
    @SerializedName("message") val message: String?,
    @SerializedName("booking_numbers") val bookingNumbers: List<BookingNumbersPartResponse>?,
    @SerializedName("show_booking_numbers") val showBookingNumbers: Boolean?,
    @SerializedName("user_itinerary_id") val userItineraryId: Int?
)
