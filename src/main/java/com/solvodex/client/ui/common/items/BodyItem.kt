package com.solvodex.client.ui.common.items

import androidx.annotation.StyleRes
import com.solvodex.client.items.Item

/** A paragraph of text in the given text appearance. */
data class BodyItem(val id: Any, val text: String, @StyleRes val style: Int) : Item {
    /**
     * The row's identity is its id, not its text or style.
     */
    override val uniqueProperty: Any get() = id
}
