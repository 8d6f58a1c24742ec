/*
 * Three entry kinds, distinct singletons with ordinals zero through two.
 */
package com.solvodex.client.v2.domain.model.enum_

enum class EntryType {
    TOTALS,
    PCTS,
    COUNTS
}
