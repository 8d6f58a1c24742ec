/*
 * Models a row of alternative items with a selected position and a line flag, keyed by a day index
 * and slot id. When compared with another row of the same type, it returns a payload saying which
 * of the items, the selection or the line flag differ.
 */
package com.solvodex.client.ui.common.items

import com.solvodex.client.items.Item
import com.solvodex.client.items.ItemEvent

data class MyTripAlternativesItem(
    override val uniqueProperty: Any,
    val items: List<Item>,
    val selectedPosition: Int,
    val showLine: Boolean,
    val dayIndex: Int,
    val slotId: Int
) : Item {

    override fun getChangePayload(other: Item): Any? =
        if (other is MyTripAlternativesItem) {
            Payload(
                items != other.items,
                selectedPosition != other.selectedPosition,
                showLine != other.showLine
            )
        } else {
            // Any other kind of item falls back to the default payload from the Item interface.
            super.getChangePayload(other)
        }

    data class Payload(
        val itemsChanged: Boolean,
        val selectedPositionChanged: Boolean,
        val showLineChanged: Boolean
    )

    data class ItemSelected(val item: Item) : ItemEvent
}
