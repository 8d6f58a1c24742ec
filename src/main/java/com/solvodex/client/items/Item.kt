package com.solvodex.client.items

/**
 * A list row; rows with equal [uniqueProperty] are the same row, equal rows need no rebind.
 */
interface Item {
    /**
     * Used together with the row's class to match old and new rows when diffing.
     */
    val uniqueProperty: Any

    /**
     * What changed between this and [other] for a partial rebind; null rebinds the whole row.
     */
    fun getChangePayload(other: Item): Any? = null
}

interface ItemEvent

data class ItemClicked(val item: Item) : ItemEvent

data class ItemLongClicked(val item: Item) : ItemEvent
