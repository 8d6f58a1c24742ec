/*
 * Maps countries between the network DTO, the stored entity tagged with a version, and the domain
 * model. The currency is stored only as an id and is resolved from a map that the caller supplies.
 */
package com.solvodex.client.v2.data.mapper

import com.solvodex.client.v2.data.models.dto.CountryDto
import com.solvodex.client.v2.data.models.entity.CountryEntity
import com.solvodex.client.v2.data.models.entity.CurrencyEntity
import com.solvodex.client.v2.data.models.entity.relation.CountryRelation
import com.solvodex.client.v2.domain.model.Country

fun CountryDto.toRelation(version: Long, allCurrencies: Map<Int, CurrencyEntity>) = CountryRelation(
    country = toEntity(version),
    currency = allCurrencies[this.defaultCurrency],
)

fun CountryDto.toEntity(version: Long) = CountryEntity(
    countryId = this.id,
    version = version,
    name = this.name,
    countryCode = this.countryCode,
    defaultCurrencyId = this.defaultCurrency,
)

fun CountryRelation.toDomain() = Country(
    countryId = this.country.countryId,
    version = this.country.version,
    name = this.country.name,
    countryCode = this.country.countryCode,
    defaultCurrency = this.currency?.toDomain(),
)
