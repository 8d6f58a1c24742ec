package com.solvodex.client.v2.data.models.entity.relation

import androidx.room.Embedded
import androidx.room.Relation
import com.solvodex.client.v2.data.models.entity.CountryEntity
import com.solvodex.client.v2.data.models.entity.CurrencyEntity

/**
 * A country with its default currency, null when the country has none or it is not stored.
 */
data class CountryRelation(
    @Embedded val country: CountryEntity,
    @Relation(parentColumn = "defaultCurrencyId", entityColumn = CurrencyEntity.colId)
    val currency: CurrencyEntity?
)
