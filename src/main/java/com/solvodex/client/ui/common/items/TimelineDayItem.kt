package com.solvodex.client.ui.common.items

import com.solvodex.client.items.Item
import com.solvodex.client.uikit.Image

/** A node of a day's timeline: time label, optional pin number, place in the line. */
data class TimelineDayItem(
    val id: Any,
    val timeline: String,
    val pin: String?,
    val icon: Image?,
    val position: Position,
    val style: Style,
    val size: Size
) : Item {
    override val uniqueProperty: Any get() = id

    /**
     * SINGLE is a lone node: the delegate draws no line above or below it.
     */
    enum class Position { SINGLE, TOP, MIDDLE, BOTTOM }
    enum class Style { REGULAR, EXTENDED }
    /**
     * The delegate draws REGULAR pins at 24dp and SMALL pins at 12dp.
     */
    enum class Size { REGULAR, SMALL }
}
