/*
 * Turns a booking-search response into one BookingSearch variant, chosen by its status, and
 * converts the booking numbers and their group tours through the two smaller mappers below. The
 * caller passes a function that turns an itinerary id into a TourModel, so that lookup stays
 * outside this mapper.
 */
package com.solvodex.client.v2.data.mapper

import com.solvodex.client.v2.data.mapper.date_time.toISODateTime
import com.solvodex.client.v2.data.mapper.enum_.toBookingRefStatus
import com.solvodex.client.v2.data.models.response.BookingNumbersPartResponse
import com.solvodex.client.v2.data.models.response.BookingSearchSuccessResponse
import com.solvodex.client.v2.data.models.response.GroupTourPartResponse
import com.solvodex.client.v2.domain.model.BookingNumber
import com.solvodex.client.v2.domain.model.BookingSearch
import com.solvodex.client.v2.domain.model.GroupTour
import com.solvodex.client.v2.domain.model.TourModel
import com.solvodex.client.v2.domain.model.enum_.BookingRefStatus

/**
 * The !! asserts mean each status needs its payload: message for NOT_FOUND and BOOKING_REF_USED,
 * bookingNumbers for FOUND, and userItineraryId for ALREADY_EXISTS. A missing payload throws
 * NullPointerException rather than yielding Error, and any other status value maps to Error.
 */
internal fun BookingSearchSuccessResponse.toDomain(alreadyExistMapper: (Int) -> TourModel): BookingSearch = when (status.toBookingRefStatus()) {
    BookingRefStatus.NOT_FOUND -> BookingSearch.NotFound(message = message!!)
    BookingRefStatus.BOOKING_REF_USED -> BookingSearch.BookingRefUsed(message = message!!)
    // A null showBookingNumbers is read as false.
    BookingRefStatus.FOUND -> BookingSearch.Found(
        bookingNumbers = bookingNumbers!!.map { it.toDomain() },
        showBookingNumbers = showBookingNumbers ?: false,
    )
    BookingRefStatus.ALREADY_EXISTS -> BookingSearch.AlreadyExist(
        tourModel = alreadyExistMapper(
            userItineraryId!!,
        )
    )
    else -> BookingSearch.Error
}

/**
 * A null id becomes 0, which cannot be told apart from a real id of 0.
 */
internal fun BookingNumbersPartResponse.toDomain() = BookingNumber(
    id = id ?: 0,
    groupTour = groupTour.toDomain(),
    firstName = firstName,
    lastName = lastName,
)

/**
 * The id defaults to 0 in the same way, and startDate is parsed only when present.
 */
internal fun GroupTourPartResponse.toDomain() = GroupTour(
    id = id ?: 0,
    name = name,
    description = description,
    startDate = startDate?.toISODateTime(),
)
