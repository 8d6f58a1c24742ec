package com.solvodex.client.v2.data.models.entity

/**
 * Every item type carries a non-null renderingType alongside its own version.
 */
data class PreTripItemTypeEntity(
    val preTripItemTypeId: Int,
    val version: Long,
    val name: String,
    val renderingType: Int
)
