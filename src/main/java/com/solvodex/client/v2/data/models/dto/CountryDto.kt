/*
 * A country record read from JSON by Gson, with its code and an optional default currency id,
 * usable as SyncData.
 */
package com.solvodex.client.v2.data.models.dto

import com.google.gson.annotations.SerializedName

data class CountryDto(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("country_code")
    val countryCode: String,
    @SerializedName("default_currency")
    val defaultCurrency: Int?,
) : SyncData
