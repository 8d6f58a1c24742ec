/*
 * A kind of transport between slots, with an optional icon and source.
 */
package com.solvodex.client.v2.domain.model

import com.solvodex.client.v2.domain.model.enum_.Source

data class TransportType(
    val transportTypeId: Int,
    val version: Long,
    val name: String,
    val icon: Image?,
    val source: Source?
)
