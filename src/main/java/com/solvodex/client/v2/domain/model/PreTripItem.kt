/*
 * Read-only pre-trip entry whose text and link may be null; equality compares every field.
 */
package com.solvodex.client.v2.domain.model

data class PreTripItem(
    val preTripItemId: Int,
    val version: Long,
    val name: String,
    val preTripItemType: PreTripItemType,
    val text: String?,
    val link: String?,
    val isDeepLink: Boolean,
)
