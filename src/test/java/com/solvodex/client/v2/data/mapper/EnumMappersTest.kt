/*
 * Tests the enum mappers between server codes and domain enums. Decoders throw
 * IllegalStateException on unlisted codes, except where a fallback is defined, and for each of
 * three enums every value survives an encode and decode round trip.
 */
package com.solvodex.client.v2.data.mapper

import com.solvodex.client.v2.data.mapper.enum_.mapToInt
import com.solvodex.client.v2.data.mapper.enum_.mapToString
import com.solvodex.client.v2.data.mapper.enum_.toBookingRefStatus
import com.solvodex.client.v2.data.mapper.enum_.toCurrencyEnum
import com.solvodex.client.v2.data.mapper.enum_.toDto
import com.solvodex.client.v2.data.mapper.enum_.toEventEnum
import com.solvodex.client.v2.data.mapper.enum_.toInt
import com.solvodex.client.v2.data.mapper.enum_.toLocationStatus
import com.solvodex.client.v2.data.mapper.enum_.toOnTripDocumentsType
import com.solvodex.client.v2.data.mapper.enum_.toPaymentType
import com.solvodex.client.v2.data.mapper.enum_.toPositionStatus
import com.solvodex.client.v2.data.mapper.enum_.toShowType
import com.solvodex.client.v2.data.mapper.enum_.toSource
import com.solvodex.client.v2.domain.model.enum_.CurrencyEnum
import com.solvodex.client.v2.domain.model.enum_.EventEnum
import com.solvodex.client.v2.domain.model.enum_.LocationStatus
import com.solvodex.client.v2.domain.model.enum_.OntripDocumentsType
import com.solvodex.client.v2.domain.model.enum_.PaymentType
import com.solvodex.client.v2.domain.model.enum_.PositionStatus
import com.solvodex.client.v2.domain.model.enum_.Source
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class EnumMappersTest {

    @Test
    fun unknownCodesThrowExceptWhereAFallbackIsDefined() {
        // Unlisted codes fail the mapping
        assertThrows(IllegalStateException::class.java) { 9.toShowType() }
        // Code 1 is not a currency, while 2 decodes to USD.
        assertThrows(IllegalStateException::class.java) { 1.toCurrencyEnum() }
        assertThrows(IllegalStateException::class.java) { 2.toOnTripDocumentsType() }
        // Matching is exact on case: "Found" and "curated planet" fail, while "Curated Planet"
        // decodes.
        assertThrows(IllegalStateException::class.java) { "Found".toBookingRefStatus() }
        assertThrows(IllegalStateException::class.java) { "curated planet".toSource() }
        assertThrows(IllegalStateException::class.java) { 24.toEventEnum() }
        // ...while location status falls back and a missing documents type reads as FROM_ACTIVITY
        assertEquals(LocationStatus.UNKNOWN, 7.toLocationStatus())
        assertEquals(OntripDocumentsType.FROM_ACTIVITY, null.toOnTripDocumentsType())
        assertEquals(CurrencyEnum.USD, 2.toCurrencyEnum())
        assertEquals(Source.CURATED_PLANET, "Curated Planet".toSource())
    }

    @Test
    fun encodersInvertTheirDecodersAndLocationStatusGoesOutAsText() {
        // Every value must come back unchanged, so adding an enum value needs both its encoder and
        // decoder entries.
        EventEnum.values().forEach { assertEquals(it, it.mapToInt().toEventEnum()) }
        PaymentType.values().forEach { assertEquals(it, it.toInt().toPaymentType()) }
        PositionStatus.values().forEach { assertEquals(it, it.mapToString().toPositionStatus()) }
        assertEquals(1, OntripDocumentsType.FROM_TOUR_ACTIVITY.toInt())
        // Location status goes out as text but comes in as a number: ALWAYS_WHILE_IN_USE is sent
        // as "inUse" and read from 2.
        assertEquals("inUse", LocationStatus.ALWAYS_WHILE_IN_USE.toDto())
        assertEquals(LocationStatus.ALWAYS_WHILE_IN_USE, 2.toLocationStatus())
    }
}
