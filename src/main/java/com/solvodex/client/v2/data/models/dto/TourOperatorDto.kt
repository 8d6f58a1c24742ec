/*
 * Holds a tour operator's record as Gson reads it from JSON, with each property bound to its
 * snake_case key by @SerializedName. Support contacts and the logo are parsed into their own
 * nested DTO types, and the class takes part in syncing through the SyncData interface.
 */
package com.solvodex.client.v2.data.models.dto

import com.google.gson.annotations.SerializedName

/**
 * Only id, name and code are typed non-null, so callers must handle every flag, text, list and URL
 * being absent. ctaButtonBehavior arrives as a bare Int code.
 */
data class TourOperatorDto(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("code") val code: String,
    @SerializedName("email") val email: String?,
    @SerializedName("url") val url: String?,
    @SerializedName("bio") val bio: String?,
    @SerializedName("trip_types_text") val tripTypeText: String?,
    @SerializedName("search_bar_text") val searchBarText: String?,
    @SerializedName("search_bar_title") val searchBarTitle: String?,
    @SerializedName("external_payment_processing") val externalPaymentProcessing: Boolean?,
    @SerializedName("payment_url") val paymentUrl: String?,
    @SerializedName("hide_alternatives_for_prepaid") val hideAlternativesForPrepaid: Boolean?,
    @SerializedName("allow_custom_activities") val allowCustomActivities: Boolean?,
    @SerializedName("support_contacts") val supportContacts: List<SupportContactDto>?,
    @SerializedName("logo") val logo: ImageDto?,
    @SerializedName("twist_workspace_id") val twistWorkspaceId: String?,
    @SerializedName("cta_button_text") val ctaButtonText: String?,
    @SerializedName("cta_button_behavior") val ctaButtonBehavior: Int?
) : SyncData
