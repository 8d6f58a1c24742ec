/*
 * Gson-mapped region record delivered as SyncData. The JSON "countries" key binds to countryIds,
 * which may be null when the key is absent.
 */
package com.solvodex.client.v2.data.models.dto

import com.google.gson.annotations.SerializedName

data class RegionDto(
    @SerializedName("id")
    val id: Int,

    @SerializedName("name")
    val name: String,

    @SerializedName("countries")
    val countryIds: List<Int>?,

    @SerializedName("card_arrangement")
    val cardArrangement: String,

    @SerializedName("sequence")
    val sequence: Int,

    ) : SyncData
