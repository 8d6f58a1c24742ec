/*
 * Three booking states, with ordinals zero to two in declaration order.
 */
package com.solvodex.client.v2.domain.model.enum_

enum class BookingState {
    NOT_REQUESTED,
    REQUESTED,
    CONFIRMED
}
