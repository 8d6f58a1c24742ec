/*
 * Names a region, lists its Country entries and carries a CardArrangement plus an integer sequence
 * value.
 */
package com.solvodex.client.v2.domain.model

import com.solvodex.client.v2.domain.model.enum_.CardArrangement

data class Region(
    val regionId: Int,
    val version: Long,
    val name: String,
    val countries: List<Country>,
    val cardArrangement: CardArrangement,
    val sequence: Int,
)
