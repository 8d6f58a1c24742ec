/*
 * Gson-parsed provider entry; every field is nullable, so absent JSON keys leave nulls.
 */
package com.solvodex.client.v2.data.models.response

import com.google.gson.annotations.SerializedName

data class ProviderPartResponse(
    @SerializedName("id") val id: Int?,
    @SerializedName("name") val name: String?,
    @SerializedName("provider_type") val providerType: Int?,
)
