package com.solvodex.client.v2.data.models.entity

/**
 * Tour operator record; many Boolean flags are nullable, so callers must decide how to treat null
 * rather than assume false.
 */
data class TourOperatorEntity(
    val tourOperatorId: Int,
    val version: Long,
    val name: String,
    val code: String,
    val email: String?,
    val url: String?,
    val bio: String?,
    val tripTypeText: String?,
    val searchBarText: String?,
    val searchBarTitle: String?,
    val externalPaymentProcessing: Boolean?,
    val paymentUrl: String?,
    val hideAlternativesForPrepaid: Boolean?,
    val allowCustomActivities: Boolean?,
    val logoEmbedded: ImageEmbedded?,
    val twistWorkspaceId: String?,
    val ctaButtonText: String?,
    val ctaButtonBehavior: Int?,
)
