/*
 * Holds one Room row of the TourOperator table, keyed by tourOperatorId, with the operator's
 * contact, text and payment settings.
 */
package com.solvodex.client.v2.data.models.entity

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The logo is stored as logo-prefixed columns of this row, and Room reads logoEmbedded back as
 * null when all of those columns are null.
 */
@Entity(tableName = "TourOperator")
data class TourOperatorEntity(
    @PrimaryKey val tourOperatorId: Int,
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
    @Embedded(prefix = "logo") val logoEmbedded: ImageEmbedded?,
    val twistWorkspaceId: String?,
    val ctaButtonText: String?,
    val ctaButtonBehavior: Int?,
)
