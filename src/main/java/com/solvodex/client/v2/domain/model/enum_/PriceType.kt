/*
 * Four price display kinds; valueOf rejects any name outside these four.
 */
package com.solvodex.client.v2.domain.model.enum_

enum class PriceType {
    NOT_DISPLAY,
    PRICE_LEVEL,
    PRICE_PRICE,
    PRICE_RANGE
}
