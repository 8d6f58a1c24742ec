/*
 * Defines the Room table row for a country: id, version, name, country code and an optional
 * default currency id.
 */
package com.solvodex.client.v2.data.models.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = CountryEntity.TABLE_NAME)
data class CountryEntity(
    @PrimaryKey @ColumnInfo(name = CountryEntity.colId) val countryId: Int,
    val version: Long,
    val name: String,
    val countryCode: String,
    val defaultCurrencyId: Int?
) {
    /**
     * colName and colVersion match the column names Room takes from the name and version
     * properties, so renaming a property breaks that match.
     */
    companion object {
        const val TABLE_NAME = "country"
        const val colId = "country_id"
        const val colName = "name"
        const val colVersion = "version"
    }
}
