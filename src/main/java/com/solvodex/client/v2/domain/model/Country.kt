/*
 * Immutable country record with an optional default currency.
 */
package com.solvodex.client.v2.domain.model

data class Country(
        val countryId: Int,
        val version: Long,
        val name: String,
        val countryCode: String,
        val defaultCurrency: Currency?
)
