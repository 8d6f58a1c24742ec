package com.solvodex.client.ui.common.delegates

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.solvodex.client.R
import com.solvodex.client.items.Item
import com.solvodex.client.items.ItemDelegate
import com.solvodex.client.items.ItemsAdapter
import com.solvodex.client.ui.common.items.ImageItem
import com.solvodex.client.ui.common.items.ImageSliderItem
import com.solvodex.client.uikit.ImageDisplayer
import com.solvodex.client.uikit.image_slider.ImageSliderView

/**
 * The images of an [ImageSliderItem] in an [ImageSliderView]; page taps go to the screen.
 */
class ImageSliderDelegate(private val imageDisplayer: ImageDisplayer) : ItemDelegate() {

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(inflate(parent, R.layout.item_image_slider)) {}.apply {
            (itemView as ImageSliderView).pager.adapter = ItemsAdapter({ PageDelegate(imageDisplayer) }) { sendEvent(it) }
        }

    override fun bindViewHolder(holder: RecyclerView.ViewHolder, item: Item, payloads: List<Any>) {
        val slider = holder.itemView as ImageSliderView
        (slider.pager.adapter as ItemsAdapter).setItems((item as ImageSliderItem).images)
        slider.updateLabel()
    }

    private class PageDelegate(private val imageDisplayer: ImageDisplayer) : ItemDelegate() {
        override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(ImageView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                scaleType = ImageView.ScaleType.CENTER_CROP
            }) {}

        override fun bindViewHolder(holder: RecyclerView.ViewHolder, item: Item, payloads: List<Any>) {
            item as ImageItem.Overlay
            imageDisplayer.displayImage(item.image, holder.itemView as ImageView)
            holder.itemView.setOnClickListener { sendEvent(ImageItem.OverlayImageClicked(item.parcel)) }
        }
    }
}
