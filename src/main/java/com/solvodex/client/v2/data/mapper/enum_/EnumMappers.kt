/*
 * Converts raw integer and string codes from the data layer into domain enums and, for several
 * enums, back into codes. Each mapper is a single `when` over its receiver. Most decoders call
 * `error()`, which throws IllegalStateException on any unmatched value, so an unexpected code
 * aborts the mapping instead of being coerced. `toLocationStatus` and `toOnTripDocumentsType` with
 * null are the exceptions. Encoders without an `else` branch must list every constant, so adding
 * an enum constant fails compilation until a code is chosen for it.
 */
package com.solvodex.client.v2.data.mapper.enum_

import com.solvodex.client.v2.domain.model.enum_.ActivityType
import com.solvodex.client.v2.domain.model.enum_.Align
import com.solvodex.client.v2.domain.model.enum_.BookingRefStatus
import com.solvodex.client.v2.domain.model.enum_.BookingState
import com.solvodex.client.v2.domain.model.enum_.CardArrangement
import com.solvodex.client.v2.domain.model.enum_.CurrencyEnum
import com.solvodex.client.v2.domain.model.enum_.EntryType
import com.solvodex.client.v2.domain.model.enum_.EventEnum
import com.solvodex.client.v2.domain.model.enum_.LocationSharing
import com.solvodex.client.v2.domain.model.enum_.LocationStatus
import com.solvodex.client.v2.domain.model.enum_.NotificationStatus
import com.solvodex.client.v2.domain.model.enum_.OntripDocumentType
import com.solvodex.client.v2.domain.model.enum_.OntripDocumentsType
import com.solvodex.client.v2.domain.model.enum_.Order
import com.solvodex.client.v2.domain.model.enum_.PaymentType
import com.solvodex.client.v2.domain.model.enum_.PositionStatus
import com.solvodex.client.v2.domain.model.enum_.PriceLevel
import com.solvodex.client.v2.domain.model.enum_.PriceType
import com.solvodex.client.v2.domain.model.enum_.ProviderType
import com.solvodex.client.v2.domain.model.enum_.RenderingType
import com.solvodex.client.v2.domain.model.enum_.ShowType
import com.solvodex.client.v2.domain.model.enum_.Source

/**
 * Codes start at 1, so 0 and any value other than 1 or 2 throw.
 */
internal fun Int.toAlign() = when (this) {
    1 -> Align.SYMBOL_PRE_VALUE
    2 -> Align.VALUE_PRE_SYMBOL
    else -> error("Unknown Align")
}

/**
 * Accepts 1 to 4 only; for example, 4 decodes to REGULAR_LIST and 5 throws.
 */
internal fun Int.toRenderingType() = when (this) {
    1 -> RenderingType.TEXT
    2 -> RenderingType.CHECKBOX_LIST
    3 -> RenderingType.LINK
    4 -> RenderingType.REGULAR_LIST
    else -> error("Unknown RenderingType")
}

/**
 * Matching is exact and case-sensitive, including the space in the second value, so "google"
 * throws.
 */
internal fun String.toSource() = when (this) {
    "Google" -> Source.GOOGLE
    "Curated Planet" -> Source.CURATED_PLANET
    else -> error("Unknown Source")
}

/**
 * Only the lowercase forms are accepted, so "Horizontal" throws.
 */
internal fun String.toCardArrangement() = when (this) {
    "horizontal" -> CardArrangement.HORIZONTAL
    "vertical" -> CardArrangement.VERTICAL
    else -> error("Unknown CardArrangement")
}

/**
 * Accepts 1 and 2 only. There is no encoder here, so this direction is decode-only.
 */
internal fun Int.toOntripDocumentType() = when (this) {
    1 -> OntripDocumentType.FILE
    2 -> OntripDocumentType.LINK
    else -> error("Unknown OntripDocumentType")
}

/**
 * A null receiver and 0 both decode to FROM_ACTIVITY, so a missing field defaults to that type.
 * Values other than 0, 1 or null throw.
 */
internal fun Int?.toOnTripDocumentsType() = when(this) {
    0 -> OntripDocumentsType.FROM_ACTIVITY
    1 -> OntripDocumentsType.FROM_TOUR_ACTIVITY
    null -> OntripDocumentsType.FROM_ACTIVITY
    else -> error("Unknown OntripDocumentsType")
}

/**
 * The `else` branch encodes every constant other than FROM_ACTIVITY as 1, so a newly added
 * constant becomes 1 without a compile error. A null that was decoded to FROM_ACTIVITY comes back
 * as 0, not null.
 */
internal fun OntripDocumentsType.toInt() = when (this) {
    OntripDocumentsType.FROM_ACTIVITY -> 0
    else -> 1
}

internal fun Int.toActivityType() = when (this) {
    1 -> ActivityType.THINGS_TO_DO
    2 -> ActivityType.FOOD_AND_DRINK
    3 -> ActivityType.LODGING
    4 -> ActivityType.TRANSPORTATION
    else -> error("Unknown ActivityType")
}

/**
 * Codes start at 0 here, unlike Align, and match `PaymentType.toInt` below, so decoding and
 * re-encoding returns the same number.
 */
internal fun Int.toPaymentType() = when (this) {
    0 -> PaymentType.COST_IS_INCLUDED
    1 -> PaymentType.PAY_AT_LOCATION
    2 -> PaymentType.PREPAID_ADD_ON
    else -> error("Unknown PaymentType")
}

/**
 * This is the inverse of `toPaymentType`, and it is exhaustive over the enum, so every constant
 * needs a code.
 */
internal fun PaymentType.toInt() = when (this) {
    PaymentType.COST_IS_INCLUDED -> 0
    PaymentType.PAY_AT_LOCATION -> 1
    PaymentType.PREPAID_ADD_ON -> 2
}

/**
 * Codes run from 0 to 3, and `PriceType.toInt` uses the same table in reverse.
 */
internal fun Int.toPriceType() = when (this) {
    0 -> PriceType.NOT_DISPLAY
    1 -> PriceType.PRICE_LEVEL
    2 -> PriceType.PRICE_PRICE
    3 -> PriceType.PRICE_RANGE
    else -> error("Unknown PriceType")
}

/**
 * This is the inverse of `toPriceType`, so for example PRICE_RANGE gives 3, which decodes back to
 * PRICE_RANGE.
 */
internal fun PriceType.toInt() = when (this) {
    PriceType.NOT_DISPLAY -> 0
    PriceType.PRICE_LEVEL -> 1
    PriceType.PRICE_PRICE -> 2
    PriceType.PRICE_RANGE -> 3
}

/**
 * Codes run from 0 to 2, mirrored by `BookingState.toInt`. Any other value throws.
 */
internal fun Int.toBookingState() = when (this) {
    0 -> BookingState.NOT_REQUESTED
    1 -> BookingState.REQUESTED
    2 -> BookingState.CONFIRMED
    else -> error("Unknown BookingState")
}

/**
 * This is the inverse of `toBookingState`, so it must stay in step with that table.
 */
internal fun BookingState.toInt() = when (this) {
    BookingState.NOT_REQUESTED -> 0
    BookingState.REQUESTED -> 1
    BookingState.CONFIRMED -> 2
}

/**
 * Accepts 1 to 3 only.
 */
internal fun Int.toShowType() = when (this) {
    1 -> ShowType.BOTH
    2 -> ShowType.TEXT
    3 -> ShowType.ACTIVITIES
    else -> error("Unknown ShowType")
}

/**
 * Accepts 1 to 3 only; 0 throws.
 */
internal fun Int.toOrder() = when (this) {
    1 -> Order.SEQUENCE
    2 -> Order.DISTANCE
    3 -> Order.RELEVANCE
    else -> error("Unknown Order")
}

/**
 * Codes start at 2, so 0 and 1 throw, as does anything above 4.
 */
internal fun Int.toCurrencyEnum() = when (this) {
    2 -> CurrencyEnum.USD
    3 -> CurrencyEnum.LOCAL
    4 -> CurrencyEnum.DEVICE_LOCAL
    else -> error("Unknown CurrencyEnum")
}

/**
 * Codes run from 0 (FREE) to 4, and `PriceLevel.toInt` uses the same table in reverse.
 */
internal fun Int.toPriceLevel() = when (this) {
    0 -> PriceLevel.FREE
    1 -> PriceLevel.INEXPENSIVE
    2 -> PriceLevel.MODERATE
    3 -> PriceLevel.EXPENSIVE
    4 -> PriceLevel.VERY_EXPENSIVE
    else -> error("Unknown PriceLevel")
}

/**
 * This is the inverse of `toPriceLevel`. For example, MODERATE gives 2, which decodes back to
 * MODERATE.
 */
internal fun PriceLevel.toInt() = when (this) {
    PriceLevel.FREE -> 0
    PriceLevel.INEXPENSIVE -> 1
    PriceLevel.MODERATE -> 2
    PriceLevel.EXPENSIVE -> 3
    PriceLevel.VERY_EXPENSIVE -> 4
}

/**
 * Accepts 0 to 2 only.
 */
internal fun Int.toLocationSharing() = when (this) {
    0 -> LocationSharing.DISABLED
    1 -> LocationSharing.NOT_REQUIRED
    2 -> LocationSharing.REQUIRED
    else -> error("Unknown LocationSharing")
}

/**
 * Six exact lowercase strings are accepted, and anything else throws.
 */
internal fun String.toBookingRefStatus() = when (this) {
    "found" -> BookingRefStatus.FOUND
    "already_exists" -> BookingRefStatus.ALREADY_EXISTS
    "created" -> BookingRefStatus.CREATED
    "error" -> BookingRefStatus.ERROR
    "booking_ref_used" -> BookingRefStatus.BOOKING_REF_USED
    "not_found" -> BookingRefStatus.NOT_FOUND
    else -> error("Unknown BookingSearchStatus")
}

/**
 * Codes are 100 and 200 rather than small ordinals, so a value such as 1 or 150 throws.
 */
internal fun Int.toProviderType() = when (this) {
    100 -> ProviderType.PROVIDER
    200 -> ProviderType.AGGREGATOR
    else -> error("Unknown ProviderType")
}

/**
 * Accepts four lowercase strings, and `mapToString` below reverses this mapping exactly.
 */
internal fun String.toPositionStatus() = when (this) {
    "ok" -> PositionStatus.OK
    "warning" -> PositionStatus.WARNING
    "critical" -> PositionStatus.CRITICAL
    "unknown" -> PositionStatus.UNKNOWN
    else -> error("Unknown PositionStatus")
}

/**
 * This is the inverse of `toPositionStatus`, so every output string decodes back to the same
 * constant.
 */
internal fun PositionStatus.mapToString() = when (this) {
    PositionStatus.OK -> "ok"
    PositionStatus.WARNING -> "warning"
    PositionStatus.CRITICAL -> "critical"
    PositionStatus.UNKNOWN -> "unknown"
}

/**
 * Matching is case-sensitive with a leading capital, so "totals" throws.
 */
internal fun String.toEntryType() = when (this) {
    "Totals" -> EntryType.TOTALS
    "Pcts" -> EntryType.PCTS
    "Counts" -> EntryType.COUNTS
    else -> error("Unknown EntryType")
}

/**
 * This is the only integer decoder that never throws. Any value outside 0 to 4, such as -1 or 5,
 * becomes UNKNOWN.
 */
internal fun Int.toLocationStatus() = when (this) {
    0 -> LocationStatus.NOT_REPORTED
    1 -> LocationStatus.ALWAYS_ALLOWED
    2 -> LocationStatus.ALWAYS_WHILE_IN_USE
    3 -> LocationStatus.DENIED
    4 -> LocationStatus.RESTRICTED
    else -> LocationStatus.UNKNOWN
}

/**
 * Accepts codes 1 to 23, in the same order that `mapToInt` uses for encoding.
 */
internal fun Int.toEventEnum() = when (this) {
    1 -> EventEnum.SCREEN_OPENED
    2 -> EventEnum.SCREEN_CLOSED
    3 -> EventEnum.API_REQUEST
    4 -> EventEnum.WEBSOCKET_UPDATE
    5 -> EventEnum.CHAT_MSG_SENT
    6 -> EventEnum.CHAT_MSG_RECEIVED
    7 -> EventEnum.BOOKING_REQUESTED
    8 -> EventEnum.SELECTION_CHANGED
    9 -> EventEnum.PROFILE_UPDATED
    10 -> EventEnum.ITINERARY_ADDED_TO_FAV
    11 -> EventEnum.ITINERARY_REMOVED_FROM_FAV
    12 -> EventEnum.EXTERNAL_LINK_VIEWED
    13 -> EventEnum.APP_GOES_TO_FOREGROUND
    14 -> EventEnum.APP_GOES_TO_BACKGROUND
    15 -> EventEnum.NOTIFICATION_TO_USER
    16 -> EventEnum.LOGGED_INTO_APP
    17 -> EventEnum.LOGGED_OUT_OF_APP
    18 -> EventEnum.LOCATION_ENABLED
    19 -> EventEnum.LOCATION_DISABLED
    20 -> EventEnum.NOTIFICATIONS_ENABLED
    21 -> EventEnum.NOTIFICATIONS_DISABLED
    22 -> EventEnum.SEARCH_ON_EXPLORE_SCREEN
    23 -> EventEnum.BOOKING_REFERENCE_SEARCH
    else -> error("Unknown EventEnum")
}

/**
 * This is the inverse of `toEventEnum`. A new constant needs a code here and a matching branch
 * there, or decoding that code will throw.
 */
internal fun EventEnum.mapToInt() = when (this) {
    EventEnum.SCREEN_OPENED -> 1
    EventEnum.SCREEN_CLOSED -> 2
    EventEnum.API_REQUEST -> 3
    EventEnum.WEBSOCKET_UPDATE -> 4
    EventEnum.CHAT_MSG_SENT -> 5
    EventEnum.CHAT_MSG_RECEIVED -> 6
    EventEnum.BOOKING_REQUESTED -> 7
    EventEnum.SELECTION_CHANGED -> 8
    EventEnum.PROFILE_UPDATED -> 9
    EventEnum.ITINERARY_ADDED_TO_FAV -> 10
    EventEnum.ITINERARY_REMOVED_FROM_FAV -> 11
    EventEnum.EXTERNAL_LINK_VIEWED -> 12
    EventEnum.APP_GOES_TO_FOREGROUND -> 13
    EventEnum.APP_GOES_TO_BACKGROUND -> 14
    EventEnum.NOTIFICATION_TO_USER -> 15
    EventEnum.LOGGED_INTO_APP -> 16
    EventEnum.LOGGED_OUT_OF_APP -> 17
    EventEnum.LOCATION_ENABLED -> 18
    EventEnum.LOCATION_DISABLED -> 19
    EventEnum.NOTIFICATIONS_ENABLED -> 20
    EventEnum.NOTIFICATIONS_DISABLED -> 21
    EventEnum.SEARCH_ON_EXPLORE_SCREEN -> 22
    EventEnum.BOOKING_REFERENCE_SEARCH -> 23
}

/**
 * Encodes the status as 0 or 1. No decoder for it appears in this file.
 */
internal fun NotificationStatus.toDto() = when (this) {
    NotificationStatus.DISABLED -> 0
    NotificationStatus.ENABLED -> 1
}

/**
 * Encodes the status as a string, not as the integer that `toLocationStatus` reads, so these two
 * functions do not form a round trip. UNKNOWN is sent as "notDetermined".
 */
internal fun LocationStatus.toDto() = when (this) {
    LocationStatus.UNKNOWN -> "notDetermined"
    LocationStatus.RESTRICTED -> "restricted"
    LocationStatus.DENIED -> "denied"
    LocationStatus.ALWAYS_WHILE_IN_USE -> "inUse"
    LocationStatus.ALWAYS_ALLOWED -> "always"
    LocationStatus.NOT_REPORTED -> "notReported"
}
