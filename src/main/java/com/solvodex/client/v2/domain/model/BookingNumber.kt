/*
 * Immutable record pairing a GroupTour with an id and optional first and last names.
 */
package com.solvodex.client.v2.domain.model

data class BookingNumber(
    val id: Int,
    val groupTour: GroupTour,
    val firstName: String?,
    val lastName: String?
)
