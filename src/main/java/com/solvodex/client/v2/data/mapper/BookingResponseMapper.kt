package com.solvodex.client.v2.data.mapper

import com.solvodex.client.v2.data.models.response.BookingResponse
import com.solvodex.client.v2.data.models.response.ClientSyncResponse
import com.solvodex.client.v2.domain.model.BookingCreate

/**
 * Every response kind maps to its domain kind. Created keeps only the tour id, and Error carries
 * the server message with no throwable.
 */
internal fun BookingResponse.toDomain(): BookingCreate = when (this) {
    is BookingResponse.Created -> BookingCreate.Created(tourId = tour.id)
    is BookingResponse.AlreadyExist -> BookingCreate.AlreadyExist(tourId = tourId, message = message)
    is BookingResponse.BookingRefUsed -> BookingCreate.BookingRefUsed(message = message)
    is BookingResponse.Error -> BookingCreate.Error(throwable = null, message = message)
}

/**
 * The joined tour as a sync record saving it, so the cache stores it like a synced tour of the
 * user [userId]; without a version from the server the record has version 0.
 */
fun BookingResponse.Created.toClientSyncResponse(userId: Int) = ClientSyncResponse(
    version = version ?: 0L,
    type = "tour",
    id = tour.id,
    action = 0,
    data = tour
)
