package com.solvodex.client.v2.data.models.entity.join

/**
 * Pairs one tour operator id with one support contact id, one row per contact.
 */
data class TourOperatorAndSupportContactJoin(
    val tourOperatorId: Int,
    val supportContactId: Int
)
