/*
 * Pairs a currency id with its version, reading the id from the currency key column.
 */
package com.solvodex.client.v2.data.models.entity

import androidx.room.ColumnInfo

data class CurrencyVersionPart (@ColumnInfo(name = CurrencyEntity.colId) override val id: Int, override val version: Long) : IdVersionPart()
