package com.solvodex.client.ui.common.items

import com.solvodex.client.items.Item
import com.solvodex.client.items.ItemEvent

/**
 * A slot description that folds to a few lines; the button toggles it and reports
 * [ExpandClicked] with the slot id.
 */
data class TextBaseActivityItem(
    val id: Any,
    val text: String,
    val buttonText: String,
    val expanded: Boolean,
    val line: Boolean,
    val buttonPadding: Int,
    val timeSlotId: Int
) : Item {
    /**
     * Identity is id, so changing expanded or buttonText keeps the same row.
     */
    override val uniqueProperty: Any get() = id

    /**
     * This carries timeSlotId, not id; the handler finds the slot by it.
     */
    data class ExpandClicked(val timeSlotId: Int) : ItemEvent
}
