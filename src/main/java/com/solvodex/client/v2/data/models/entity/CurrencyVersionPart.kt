package com.solvodex.client.v2.data.models.entity

/**
 * Id and version pair for a currency, usable with toMap.
 */
data class CurrencyVersionPart (override val id: Int, override val version: Long) : IdVersionPart()
