package com.solvodex.client.v2.domain.model

/**
 * The outcome of looking up a booking reference.
 */
sealed class BookingSearch {

    data class NotFound(val message: String) : BookingSearch()

    data class BookingRefUsed(val message: String) : BookingSearch()

    data class Found(
        val bookingNumbers: List<BookingNumber>,
        val showBookingNumbers: Boolean
    ) : BookingSearch()

    // The user already has the tour of this booking
    data class AlreadyExist(val tourModel: TourModel) : BookingSearch()

    /**
     * Unlike the other outcomes, it carries no message.
     */
    object Error : BookingSearch()
}
