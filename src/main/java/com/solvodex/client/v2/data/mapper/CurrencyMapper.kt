/*
 * Converts a currency from its server DTO to a stored row, and from the row to the domain model.
 * The sync version is supplied by the caller and carried through, and only the alignment changes
 * form.
 */
package com.solvodex.client.v2.data.mapper

import com.solvodex.client.v2.data.mapper.enum_.toAlign
import com.solvodex.client.v2.data.models.dto.CurrencyDto
import com.solvodex.client.v2.data.models.entity.CurrencyEntity
import com.solvodex.client.v2.domain.model.Currency

/**
 * version comes from the sync record, not from the DTO; every other field is copied as sent, and
 * align stays raw.
 */
internal fun CurrencyDto.toEntity(version: Long) = CurrencyEntity(
    currencyId = id,
    version = version,
    name = name,
    shortName = shortName,
    iso = iso,
    symbol = symbol,
    align = align,
    usdRate = usdRate,
    usdRateTimestamp = usdRateTimestamp
)

/**
 * align is turned into the domain enum only here, by toAlign; all other fields pass through
 * unchanged.
 */
internal fun CurrencyEntity.toDomain() = Currency(
    currencyId = currencyId,
    version = version,
    name = name,
    shortName = shortName,
    iso = iso,
    symbol = symbol,
    align = align.toAlign(),
    usdRate = usdRate,
    usdRateTimestamp = usdRateTimestamp
)
