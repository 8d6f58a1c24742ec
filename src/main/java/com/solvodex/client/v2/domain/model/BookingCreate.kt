package com.solvodex.client.v2.domain.model

/**
 * The outcome of joining a tour with a booking number.
 */
sealed class BookingCreate {

    data class Created(val tourId: Int) : BookingCreate()

    /**
     * The user already holds the booking. Its tour id may be missing.
     */
    data class AlreadyExist(val tourId: Int?, val message: String?) : BookingCreate()

    data class BookingRefUsed(val message: String?) : BookingCreate()

    data class Error(val throwable: Throwable?, val message: String?) : BookingCreate()
}
