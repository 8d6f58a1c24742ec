package com.solvodex.client.v2.data.models.entity

/**
 * Id and version pair for a country, usable with toMap.
 */
data class CountryVersionPart(override val id: Int, override val version: Long) : IdVersionPart()
