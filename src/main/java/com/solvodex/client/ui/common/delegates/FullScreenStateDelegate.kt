/*
 * Renders a FullScreenStateItem: placeholder image, description and an optional button whose click
 * reports the whole item as ItemClicked.
 */
package com.solvodex.client.ui.common.delegates

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solvodex.client.R
import com.solvodex.client.items.Item
import com.solvodex.client.items.ItemClicked
import com.solvodex.client.items.ItemDelegate
import com.solvodex.client.ui.common.items.FullScreenStateItem
import com.solvodex.client.uikit.ImageDisplayer

/**
 * An empty or error state filling the list; its button reports [ItemClicked].
 */
class FullScreenStateDelegate(private val imageDisplayer: ImageDisplayer) : ItemDelegate() {

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(inflate(parent, R.layout.item_full_screen_state)) {}

    override fun bindViewHolder(holder: RecyclerView.ViewHolder, item: Item, payloads: List<Any>) {
        item as FullScreenStateItem
        val view = holder.itemView
        imageDisplayer.displayImage(item.placeholder, view.findViewById<ImageView>(R.id.imageView))
        view.findViewById<TextView>(R.id.descriptionView).text = item.description
        view.findViewById<Button>(R.id.buttonView).apply {
            // With no buttonText the button is hidden; its listener is still set on every bind.
            visibility = if (item.buttonText != null) View.VISIBLE else View.GONE
            text = item.buttonText
            setOnClickListener { sendEvent(ItemClicked(item)) }
        }
    }
}
