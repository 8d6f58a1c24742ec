/*
 * Draws a one-line row and turns its two click targets into events. bindViewHolder shows or hides
 * each icon and the divider from the item's fields, then sets the title. It attaches both click
 * listeners again on every bind, so a recycled view always reports the item it shows now.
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
import com.solvodex.client.ui.common.items.RowItem
import com.solvodex.client.uikit.ImageDisplayer

/**
 * A one-line row; a click on the row reports [ItemClicked], a click on its left icon
 * [RowItem.LeftIconClicked].
 */
class RowDelegate(private val imageDisplayer: ImageDisplayer) : ItemDelegate() {

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(inflate(parent, R.layout.item_row)) {}

    override fun bindViewHolder(holder: RecyclerView.ViewHolder, item: Item, payloads: List<Any>) {
        item as RowItem
        val view = holder.itemView
        view.findViewById<ImageView>(R.id.leftIconView).apply {
            // Visibility is set on every bind, in both directions, because a recycled view may
            // still carry the state of its previous row.
            visibility = if (item.leftIcon != null) View.VISIBLE else View.GONE
            imageDisplayer.displayImage(item.leftIcon, this)
            // The icon's own listener takes its taps, so a tap on the icon reports LeftIconClicked
            // and not ItemClicked. While the icon is GONE, it cannot be tapped.
            setOnClickListener { sendEvent(RowItem.LeftIconClicked(item)) }
        }
        view.findViewById<TextView>(R.id.titleView).text = item.title
        view.findViewById<ImageView>(R.id.rightIconView).apply {
            visibility = if (item.rightIcon != null) View.VISIBLE else View.GONE
            imageDisplayer.displayImage(item.rightIcon, this)
        }
        // The divider is driven only by showDivider, so the list decides per row, for example to
        // leave it off the last row.
        view.findViewById<View>(R.id.dividerView).visibility = if (item.showDivider) View.VISIBLE else View.GONE
        view.setOnClickListener { sendEvent(ItemClicked(item)) }
    }
}

