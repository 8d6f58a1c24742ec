package com.solvodex.client.ui.common.items

import com.solvodex.client.items.Item

/** A pager of images; a tap on a page reports [ImageItem.OverlayImageClicked] with the page's parcel. */
data class ImageSliderItem(val id: Any, val images: List<ImageItem.Overlay>) : Item {
    override val uniqueProperty: Any get() = id
}
