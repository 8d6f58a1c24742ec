package com.solvodex.client.ui.common.items

import com.solvodex.client.items.Item
import com.solvodex.client.items.ItemEvent
import com.solvodex.client.uikit.Image

/** A one-line row with optional icons at both ends; [payload] is handed back on click. */
data class RowItem(
    val id: Any,
    val leftIcon: Image? = null,
    val title: String,
    val rightIcon: Image?,
    val showDivider: Boolean,
    val payload: Any?
) : Item {
    /**
     * Identity is id alone. LeftIconClicked carries the whole row, so handlers read payload from
     * it.
     */
    override val uniqueProperty: Any get() = id

    /** A click on [leftIcon] alone, e.g. a checkbox. */
    data class LeftIconClicked(val item: RowItem) : ItemEvent
}
