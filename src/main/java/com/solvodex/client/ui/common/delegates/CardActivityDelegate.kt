/*
 * Binds a CardActivityItem.Activity into the card layout. The cover always loads, the pin view
 * shows only for a non-null pin, and the text and price views hide when empty.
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
import com.solvodex.client.ui.common.items.CardActivityItem
import com.solvodex.client.uikit.ImageDisplayer

/**
 * A card of a tour, an activity or an itinerary: cover, pin, title, text and price; a click
 * reports [ItemClicked].
 */
class CardActivityDelegate(private val imageDisplayer: ImageDisplayer) : ItemDelegate() {

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(inflate(parent, R.layout.item_card_activity)) {}

    override fun bindViewHolder(holder: RecyclerView.ViewHolder, item: Item, payloads: List<Any>) {
        item as CardActivityItem.Activity
        val view = holder.itemView
        imageDisplayer.displayImage(item.image, view.findViewById<ImageView>(R.id.imageView))
        view.findViewById<ImageView>(R.id.pinView).apply {
            // The pin view is hidden when the item has no pin, and displayImage is still called
            // with the null pin.
            visibility = if (item.pin != null) View.VISIBLE else View.GONE
            imageDisplayer.displayImage(item.pin, this)
        }
        view.findViewById<TextView>(R.id.titleView).text = item.title
        view.findViewById<TextView>(R.id.textView).show(item.text)
        view.findViewById<TextView>(R.id.priceView).show(item.price)
        // The click listener is set again on every bind, so a recycled view reports the item it
        // now shows.
        view.setOnClickListener { sendEvent(ItemClicked(item)) }
    }

    /**
     * Null and "" both hide the view, so a card without text or price has no gap for it.
     */
    private fun TextView.show(value: String?) {
        visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
        text = value
    }
}
