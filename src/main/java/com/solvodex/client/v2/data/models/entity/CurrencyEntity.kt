package com.solvodex.client.v2.data.models.entity

/**
 * Currency record; usdRate is a rate against USD, paired with usdRateTimestamp.
 */
data class CurrencyEntity(
    val currencyId: Int,
    val version: Long,
    val name: String,
    val shortName: String?,
    val iso: String,
    val symbol: String,
    val align: Int,
    val usdRate: Double,
    val usdRateTimestamp: String
)
