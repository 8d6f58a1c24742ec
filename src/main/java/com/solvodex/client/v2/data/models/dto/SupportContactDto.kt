/*
 * Gson-mapped support contact entry. Every field is nullable, so absent JSON keys yield null. The
 * JSON "subtype" key binds to subType.
 */
package com.solvodex.client.v2.data.models.dto

import com.google.gson.annotations.SerializedName

data class SupportContactDto(
    @SerializedName("contact_type")
    val contactType: Int?,
    @SerializedName("subtype")
    val subType: Int?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("contact")
    val contact: String?,
    @SerializedName("enabled")
    val enabled: Boolean?,
    @SerializedName("sequence")
    val sequence: Int?,
)
