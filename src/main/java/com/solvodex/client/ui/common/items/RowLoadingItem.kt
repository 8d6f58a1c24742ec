package com.solvodex.client.ui.common.items

import com.solvodex.client.items.Item

/** A grey placeholder row shown while rows load. */
data class RowLoadingItem(val id: Any) : Item {
    /**
     * Several placeholders in one list need distinct ids.
     */
    override val uniqueProperty: Any get() = id
}
