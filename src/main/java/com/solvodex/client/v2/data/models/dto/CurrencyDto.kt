/*
 * Holds one currency record read by Gson from JSON keys like usd_rate, and implements SyncData.
 */
package com.solvodex.client.v2.data.models.dto

import com.google.gson.annotations.SerializedName

/**
 * Only shortName may be null; usdRateTimestamp is kept as the raw string and is not parsed into a
 * time type.
 */
data class CurrencyDto(
    @field:SerializedName("id")
    val id: Int,

    @field:SerializedName("name")
    val name: String,

    @field:SerializedName("short_name")
    val shortName: String?,

    @field:SerializedName("iso")
    val iso: String,

    @field:SerializedName("symbol")
    val symbol: String,

    @field:SerializedName("align")
    val align: Int,

    @field:SerializedName("usd_rate")
    val usdRate: Double,

    @field:SerializedName("usd_rate_timestamp")
    val usdRateTimestamp: String,

    ) : SyncData
