package com.solvodex.client.v2.data.models.entity

/**
 * preTripItemTypeId links to PreTripItemTypeEntity; text and link may each be null.
 */
data class PreTripItemEntity(
    val preTripItemId: Int,
    val version: Long,
    val name: String,
    val preTripItemTypeId: Int,
    val text: String?,
    val link: String?,
    val isDeepLink: Boolean
)
