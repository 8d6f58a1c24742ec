/*
 * Defines the Room table row for a currency: names, ISO code, symbol, an alignment value, and a
 * USD rate with its timestamp string.
 */
package com.solvodex.client.v2.data.models.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = CurrencyEntity.TABLE_NAME)
data class CurrencyEntity(
    @PrimaryKey @ColumnInfo(name = CurrencyEntity.colId) val currencyId: Int,
    val version: Long,
    val name: String,
    val shortName: String?,
    val iso: String,
    val symbol: String,
    val align: Int,
    val usdRate: Double,
    val usdRateTimestamp: String
) {
    /**
     * These are const so annotations can use them; colName and colVersion match the columns Room
     * derives from the name and version properties.
     */
    companion object {
        const val TABLE_NAME = "currency"
        const val colId = "currency_id"
        const val colName = "name"
        const val colVersion = "version"
    }
}
