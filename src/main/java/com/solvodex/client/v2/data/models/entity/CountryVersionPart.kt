/*
 * Pairs a country id with its version, reading the id from the country key column.
 */
package com.solvodex.client.v2.data.models.entity

import androidx.room.ColumnInfo

data class CountryVersionPart(@ColumnInfo(name = CountryEntity.colId) override val id: Int, override val version: Long) : IdVersionPart()
