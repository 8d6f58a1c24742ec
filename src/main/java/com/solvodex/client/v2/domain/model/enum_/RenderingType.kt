/*
 * Four rendering kinds, with ordinals zero through three in declaration order.
 */
package com.solvodex.client.v2.domain.model.enum_

enum class RenderingType {
    TEXT,
    CHECKBOX_LIST,
    LINK,
    REGULAR_LIST
}
