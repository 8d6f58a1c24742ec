package com.solvodex.client.ui.common.items

import com.solvodex.client.items.Item
import com.solvodex.client.items.ItemEvent
import com.solvodex.client.uikit.Image

/** Gallery cells: a plain page with a caption, or a grid cell with an overlay (e.g. play). */
sealed class ImageItem : Item {
    abstract val id: Int

    /**
     * Simple and Overlay cells draw ids from one Int space, so equal ids mean the same cell.
     */
    override val uniqueProperty: Any get() = id

    data class Simple(override val id: Int, val image: Image, val caption: String?) : ImageItem()

    data class Overlay(
        override val id: Int,
        val image: Image,
        val overlay: Image?,
        val parcel: Parcel?
    ) : ImageItem()

    /** What a click hands back: [value]; [key] tells cells with equal values apart. */
    data class Parcel(val key: Any?, val value: Any?)

    /**
     * parcel may be null, just as Overlay.parcel may be.
     */
    data class OverlayImageClicked(val parcel: Parcel?) : ItemEvent
}
