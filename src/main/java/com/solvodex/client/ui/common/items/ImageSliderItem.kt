package com.solvodex.client.ui.common.items

import com.solvodex.client.items.Item
import com.solvodex.client.items.ItemEvent
import com.solvodex.client.uikit.Image

/** Images side by side in a pager; a tap reports [ImageClicked] with the image's index. */
data class ImageSliderItem(val id: Any, val images: List<Image>) : Item {
    /**
     * Identity is id alone, not the list of images.
     */
    override val uniqueProperty: Any get() = id

    data class ImageClicked(val index: Int) : ItemEvent
}
