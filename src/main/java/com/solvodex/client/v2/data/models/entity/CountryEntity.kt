package com.solvodex.client.v2.data.models.entity

/**
 * Country record; defaultCurrencyId is nullable, so a country may have no default currency.
 */
data class CountryEntity(
    val countryId: Int,
    val version: Long,
    val name: String,
    val countryCode: String,
    val defaultCurrencyId: Int?
)
