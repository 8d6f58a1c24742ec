package com.solvodex.client.ui.common.items

import com.solvodex.client.items.Item
import com.solvodex.client.uikit.Image

/** A row with a header and a description; [isSelector] rows act as radio buttons, [data] is handed back on click. */
data class RowTwoLinesItem(
    val id: Any,
    val icon: Image,
    val header: String,
    val description: String,
    val isSelector: Boolean,
    val data: Any?
) : Item {
    /**
     * Identity is id alone; header, description or data may change under it.
     */
    override val uniqueProperty: Any get() = id
}
