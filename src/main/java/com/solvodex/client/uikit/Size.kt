/*
 * Optional pixel dimensions, with WRAP_CONTENT defined as the sentinel value -1.
 */
package com.solvodex.client.uikit

data class Size(
    val widthPx: Int? = null,
    val heightPx: Int? = null
) {
    companion object {
        const val WRAP_CONTENT = -1
    }
}
