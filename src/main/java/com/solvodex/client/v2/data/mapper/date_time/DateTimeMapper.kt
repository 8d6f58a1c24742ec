package com.solvodex.client.v2.data.mapper.date_time

import org.joda.time.DateTime
import org.joda.time.LocalTime

/**
 * Parses an ISO 8601 date or date-time as sent by the server ("2024-06-01",
 * "2024-06-01T09:30:00Z"); an offset in the text is kept. Returns null for text that is not ISO.
 */
fun String.toISODateTime(): DateTime? = try {
    DateTime.parse(this)
} catch (e: IllegalArgumentException) {
    // Only IllegalArgumentException is caught, and unparsable text gives null.
    null
}

/**
 * Parses the time of a tour time slot: a local time of day ("09:30", "09:30:00"), placed on
 * today's date, or a full ISO date-time. Returns null for anything else.
 */
fun String.toTourTimeSlotTime(): DateTime? = try {
    // A time of day is tried first. "09:30" becomes 09:30 on today's date.
    LocalTime.parse(this).toDateTimeToday()
} catch (e: IllegalArgumentException) {
    // This is the fallback when the text is not a plain time of day.
    toISODateTime()
}
