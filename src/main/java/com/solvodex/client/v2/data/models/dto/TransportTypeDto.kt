/*
 * Gson model of a transport type: an id and name, an optional icon image and source, and it counts
 * as SyncData.
 */
package com.solvodex.client.v2.data.models.dto

import com.google.gson.annotations.SerializedName

data class TransportTypeDto(
    @SerializedName("id")
    val id: Int,

    @SerializedName("name")
    val name: String,

    @SerializedName("icon")
    val icon: ImageDto?,

    @SerializedName("source")
    val source: String?
) : SyncData
