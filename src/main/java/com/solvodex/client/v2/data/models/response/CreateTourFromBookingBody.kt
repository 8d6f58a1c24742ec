/*
 * Gson body sending a booking number with the id of the leading tour.
 */
package com.solvodex.client.v2.data.models.response

import com.google.gson.annotations.SerializedName

data class CreateTourFromBookingBody(
    @SerializedName("booking_number") val bookingNumber: Int,
    @SerializedName("leading_tour") val leadingTourId: Int
)
