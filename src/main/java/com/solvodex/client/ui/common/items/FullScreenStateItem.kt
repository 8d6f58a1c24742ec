package com.solvodex.client.ui.common.items

import com.solvodex.client.items.Item
import com.solvodex.client.uikit.Image

/** A whole-screen empty or error state: picture, text and an optional button handing back [buttonParcel]. */
data class FullScreenStateItem(
    val id: Any,
    val placeholder: Image,
    val description: String,
    val buttonText: String? = null,
    val buttonParcel: Any? = null
) : Item {
    /**
     * Identity is id; the explore screen uses one of these for a search with no matches.
     */
    override val uniqueProperty: Any get() = id
}
