/*
 * Pairs a pre-trip item type's id, version and name with its RenderingType.
 */
package com.solvodex.client.v2.domain.model

import com.solvodex.client.v2.domain.model.enum_.RenderingType

data class PreTripItemType(
    val preTripItemTypeId: Int,
    val version: Long,
    val name: String,
    val renderingType: RenderingType,
)
