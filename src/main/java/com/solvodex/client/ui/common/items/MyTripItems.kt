package com.solvodex.client.ui.common.items

import com.solvodex.client.items.Item
import com.solvodex.client.uikit.Image

/** Title of a tour day. */
data class MyTripTitleItem(val id: Any, val text: String) : Item {
    /**
     * Identity is id alone, so titles may repeat.
     */
    override val uniqueProperty: Any get() = id
}

/** Subtitle of a tour day. */
data class MyTripHeaderItem(val id: Any, val text: String) : Item {
    override val uniqueProperty: Any get() = id
}

/** How to get to the next slot, e.g. "Walk 10 min". */
data class MyTripTransportItem(val id: Any, val image: Image, val text: String) : Item {
    /**
     * image is required; the delegate always passes it to the image displayer.
     */
    override val uniqueProperty: Any get() = id
}
