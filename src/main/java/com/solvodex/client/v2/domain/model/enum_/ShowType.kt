/*
 * Three show modes; values() yields BOTH, TEXT, ACTIVITIES in that order.
 */
package com.solvodex.client.v2.domain.model.enum_

enum class ShowType {
    BOTH,
    TEXT,
    ACTIVITIES
}
