package com.solvodex.client.v2.data.mapper

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.solvodex.client.base.RuntimeTypeAdapterFactory
import com.solvodex.client.v2.data.models.response.BookingResponse
import com.solvodex.client.v2.data.models.response.BookingSearchSuccessResponse
import com.solvodex.client.v2.data.models.response.ClientSyncResponse
import com.solvodex.client.v2.domain.model.BookingCreate
import com.solvodex.client.v2.domain.model.BookingSearch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

/**
 * Booking search and join answers, read as App's Gson reads them, become the domain outcomes; a
 * joined tour becomes a sync record for the cache.
 */
class BookingMappingTest {

    /**
     * Each status string names the subclass to build: for example, "created" gives
     * BookingResponse.Created.
     */
    private val gson: Gson = GsonBuilder()
        .registerTypeAdapterFactory(
            RuntimeTypeAdapterFactory.of(BookingResponse::class.java, "status")
                .registerSubtype(BookingResponse.BookingRefUsed::class.java, "booking_ref_used")
                .registerSubtype(BookingResponse.AlreadyExist::class.java, "already_exists")
                .registerSubtype(BookingResponse.Created::class.java, "created")
                .registerSubtype(BookingResponse.Error::class.java, "error")
        )
        .create()

    private fun search(json: String) =
        gson.fromJson(json, BookingSearchSuccessResponse::class.java).toDomain { error("no tour $it") }

    @Test
    fun joinAnswersGiveTheOutcomeAndTheJoinedTourAsASyncRecord() {
        val created = gson.fromJson(
            """{"status":"created","version":12,"tour":{"id":1000,"name":"Rome","template_itinerary":1,"start_date":"2026-06-01","day_count":1,"display_currency":2}}""",
            BookingResponse::class.java
        ) as BookingResponse.Created
        // The expected record takes version 12 and id 1000 from the answer, with type "tour",
        // action 0, and the parsed tour object as its data.
        assertEquals(ClientSyncResponse(12, "tour", 1000, 0, created.tour), created.toClientSyncResponse(52))
        assertEquals(BookingCreate.Created(1000), created.toDomain())
        // "already_exists" maps to AlreadyExist with the user_itinerary_id and the message.
        assertEquals(
            BookingCreate.AlreadyExist(1000, "Already joined"),
            gson.fromJson("""{"status":"already_exists","message":"Already joined","user_itinerary_id":1000}""", BookingResponse::class.java).toDomain()
        )
        // The error body of a rejected request is read straight as an Error
        assertEquals(
            BookingCreate.Error(null, "Unknown booking"),
            gson.fromJson("""{"status":"error","message":"Unknown booking"}""", BookingResponse.Error::class.java).toDomain()
        )
    }

    @Test
    fun searchStatusesGiveTheirOutcomeAndOthersAnError() {
        assertEquals(BookingSearch.NotFound("No booking"), search("""{"status":"not_found","message":"No booking"}"""))
        val found = search("""{"status":"found","booking_numbers":[{"id":3,"first_name":"Ann","group_tour":{"id":8,"start_date":"2026-06-01"}}]}""")
        found as BookingSearch.Found
        // The answer has no flag for showing booking numbers, and the result reads false.
        assertEquals(false, found.showBookingNumbers)
        assertEquals(8, found.bookingNumbers.single().groupTour.id)
        // assertSame because Error is a single object; "created" is not a search status.
        assertSame(BookingSearch.Error, search("""{"status":"created"}"""))
    }
}
