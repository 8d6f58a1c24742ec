/*
 * Immutable currency record; align takes the Align enum, and the companion holds one shared
 * constant.
 */
package com.solvodex.client.v2.domain.model

import com.solvodex.client.v2.domain.model.enum_.Align

data class Currency(
        val currencyId: Int,
        val version: Long,
        val name: String,
        val shortName: String?,
        val iso: String,
        val symbol: String,
        val align: Align,
        val usdRate: Double,
        val usdRateTimestamp: String
) {
    companion object {
        /**
         * A compile-time constant, so its value is inlined at each use.
         */
        const val USD_ISO = "USD"
    }
}
