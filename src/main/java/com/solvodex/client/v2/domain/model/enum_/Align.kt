/*
 * Two alignment constants; SYMBOL_PRE_VALUE has ordinal zero, VALUE_PRE_SYMBOL one.
 */
package com.solvodex.client.v2.domain.model.enum_

enum class Align {
    SYMBOL_PRE_VALUE,
    VALUE_PRE_SYMBOL
}
