/*
 * Gson maps one update entry onto this class: a version, a type string, an id, and integer action
 * and enum codes.
 */
package com.solvodex.client.v2.data.models.response

import com.google.gson.annotations.SerializedName

data class BaseUpdateResponse(
    @field:SerializedName("version")
    val version: Long,
    @field:SerializedName("type")
    val type: String,
    @field:SerializedName("id")
    val id: Int,
    @field:SerializedName("action")
    val action: Int,
    @field:SerializedName("enum")
    val enum: Int,
)
