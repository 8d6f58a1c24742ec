/*
 * Gson-mapped role entry whose JSON "id" key binds to roleId; both fields may be null.
 */
package com.solvodex.client.v2.data.models.dto

import com.google.gson.annotations.SerializedName

data class RoleParticipantDto(
    @SerializedName("id")
    val roleId: Int?,
    @SerializedName("name")
    val name: String?
)
