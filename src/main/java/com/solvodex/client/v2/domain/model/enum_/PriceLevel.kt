/*
 * Five price levels; the ordinal rises from FREE at zero to VERY_EXPENSIVE at four.
 */
package com.solvodex.client.v2.domain.model.enum_

enum class PriceLevel {
    FREE,
    INEXPENSIVE,
    MODERATE,
    EXPENSIVE,
    VERY_EXPENSIVE
}
