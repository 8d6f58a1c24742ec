package com.solvodex.client.base

/**
 * Status bar look of a screen: WHITE draws a white bar with dark icons, TRANSPARENT lets the
 * content show under light icons.
 */
enum class StatusBarConfig(val color: Int, val lightIcons: Boolean) {
    /**
     * lightIcons false asks for dark icons, readable on the white bar.
     */
    WHITE(android.graphics.Color.WHITE, false),
    TRANSPARENT(android.graphics.Color.TRANSPARENT, true)
}
