package com.solvodex.client.ui.common.items

import com.solvodex.client.items.Item

/** Day header in a chat thread. */
data class ChatDateItem(val id: Any, val value: String) : Item {
    /**
     * Identity is id alone, so two headers may show the same value.
     */
    override val uniqueProperty: Any get() = id
}
