/*
 * Both variants share one view-holder creation and differ only in layout and binding; each sets
 * its click listener on every bind so recycled cells report their current item.
 */
package com.solvodex.client.ui.common.delegates

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solvodex.client.R
import com.solvodex.client.items.Item
import com.solvodex.client.items.ItemClicked
import com.solvodex.client.items.ItemDelegate
import com.solvodex.client.ui.common.items.ImageItem
import com.solvodex.client.uikit.ImageDisplayer

/**
 * Gallery cells: [Overlay] a square grid cell with its overlay (e.g. play) on top, [Simple] a whole
 * page with its caption. A click reports [ImageItem.OverlayImageClicked] or [ItemClicked].
 */
sealed class ImageDelegate(private val layoutId: Int) : ItemDelegate() {

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(inflate(parent, layoutId)) {}

    class Overlay(private val imageDisplayer: ImageDisplayer) : ImageDelegate(R.layout.item_image_overlay) {

        override fun bindViewHolder(holder: RecyclerView.ViewHolder, item: Item, payloads: List<Any>) {
            item as ImageItem.Overlay
            val view = holder.itemView
            // The main image always loads; the overlay view is hidden when the item has no
            // overlay.
            imageDisplayer.displayImage(item.image, view.findViewById(R.id.imageView))
            view.findViewById<ImageView>(R.id.overlayView).apply {
                visibility = if (item.overlay != null) View.VISIBLE else View.GONE
                imageDisplayer.displayImage(item.overlay, this)
            }
            // Overlay cells report only the item's parcel, not the item itself.
            view.setOnClickListener { sendEvent(ImageItem.OverlayImageClicked(item.parcel)) }
        }
    }

    class Simple(private val imageDisplayer: ImageDisplayer) : ImageDelegate(R.layout.item_image_simple) {

        override fun bindViewHolder(holder: RecyclerView.ViewHolder, item: Item, payloads: List<Any>) {
            item as ImageItem.Simple
            val view = holder.itemView
            imageDisplayer.displayImage(item.image, view.findViewById(R.id.imageView))
            view.findViewById<TextView>(R.id.captionView).apply {
                // A null or empty caption hides the caption view.
                visibility = if (item.caption.isNullOrEmpty()) View.GONE else View.VISIBLE
                text = item.caption
            }
            view.setOnClickListener { sendEvent(ItemClicked(item)) }
        }
    }
}
