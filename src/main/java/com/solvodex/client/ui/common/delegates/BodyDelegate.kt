/*
 * Renders a BodyItem, using the inflated layout's root view as the TextView; each bind applies the
 * item's text appearance style before setting its text.
 */
package com.solvodex.client.ui.common.delegates

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solvodex.client.R
import com.solvodex.client.items.Item
import com.solvodex.client.items.ItemDelegate
import com.solvodex.client.ui.common.items.BodyItem

/** A paragraph or a heading, in the item's text appearance. */
class BodyDelegate : ItemDelegate() {

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(inflate(parent, R.layout.item_body)) {}

    override fun bindViewHolder(holder: RecyclerView.ViewHolder, item: Item, payloads: List<Any>) {
        item as BodyItem
        (holder.itemView as TextView).apply {
            setTextAppearance(item.style)
            text = item.text
        }
    }
}
