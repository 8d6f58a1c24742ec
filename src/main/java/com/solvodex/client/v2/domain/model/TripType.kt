/*
 * A trip category with an optional image, a description and a sequence.
 */
package com.solvodex.client.v2.domain.model

data class TripType(
    val tripTypeId: Int,
    val version: Long,
    val name: String,
    val image: Image?,
    val description: String?,
    val sequence: Int?
)
