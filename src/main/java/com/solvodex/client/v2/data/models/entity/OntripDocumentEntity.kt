package com.solvodex.client.v2.data.models.entity

/**
 * Unlike PreTripItemEntity, type may be null and the flag is named deepLink.
 */
data class OntripDocumentEntity(
    val ontripDocumentId: Int,
    val version: Long,
    val name: String,
    val link: String,
    val type: Int?,
    val deepLink: Boolean
)
