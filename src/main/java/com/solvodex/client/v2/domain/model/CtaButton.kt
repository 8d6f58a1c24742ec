package com.solvodex.client.v2.domain.model

/**
 * The call-to-action button the tour operator shows under an itinerary: its label and what a tap
 * does.
 */
data class CtaButton(
    val text: String?,
    val behavior: Behavior
) {

    enum class Behavior {
        // opens the itinerary's booking url
        BOOKING_URL,
        // contacts the operator's sales desk
        CONTACT_OPERATOR
    }
}
