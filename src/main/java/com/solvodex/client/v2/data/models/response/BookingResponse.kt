package com.solvodex.client.v2.data.models.response

import com.google.gson.annotations.SerializedName
import com.solvodex.client.v2.data.models.dto.TourDto

/**
 * The answer to joining a tour with a booking number; Gson picks the subtype by the "status"
 * field (registered in App).
 */
sealed class BookingResponse {

    /**
     * The booking number was already used; only the server's message comes back.
     */
    data class BookingRefUsed(
        @SerializedName("message") val message: String?
    ) : BookingResponse()

    // The user already takes part in the tour
    data class AlreadyExist(
        @SerializedName("message") val message: String?,
        @SerializedName("user_itinerary_id") val tourId: Int?
    ) : BookingResponse()

    // The user was added to the tour, which comes along as in the sync feed
    data class Created(
        @SerializedName("message") val message: String?,
        @SerializedName("version") val version: Long?,
        @SerializedName("tour") val tour: TourDto
    ) : BookingResponse()

    /**
     * Any other failure; the message is the server's text and may be null.
     */
    data class Error(
        @SerializedName("message") val message: String?
    ) : BookingResponse()
}
