/*
 * Six status constants compared by identity; their ordinals run zero through five.
 */
package com.solvodex.client.v2.domain.model.enum_

enum class BookingRefStatus {
    FOUND,
    ALREADY_EXISTS,
    CREATED,
    ERROR,
    BOOKING_REF_USED,
    NOT_FOUND
}
