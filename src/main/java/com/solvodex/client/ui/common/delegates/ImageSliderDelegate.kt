/*
 * Binds an ImageSliderItem by giving the layout's root ImageSliderView the item's images, and
 * turns each tapped image into an ImageClicked event.
 */
package com.solvodex.client.ui.common.delegates

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.solvodex.client.R
import com.solvodex.client.items.Item
import com.solvodex.client.items.ItemDelegate
import com.solvodex.client.ui.common.items.ImageSliderItem
import com.solvodex.client.uikit.image_slider.ImageSliderView

/** Images in the uikit slider; a tap reports [ImageSliderItem.ImageClicked]. */
class ImageSliderDelegate : ItemDelegate() {

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(inflate(parent, R.layout.item_image_slider)) {}

    override fun bindViewHolder(holder: RecyclerView.ViewHolder, item: Item, payloads: List<Any>) {
        item as ImageSliderItem
        (holder.itemView as ImageSliderView).setImages(item.images) { sendEvent(ImageSliderItem.ImageClicked(it)) }
    }
}
