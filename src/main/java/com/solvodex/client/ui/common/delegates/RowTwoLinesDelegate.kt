/*
 * Binds a two-line row: the icon, header and description come from the item, and a click reports
 * the whole item. isSelector and data are not read here; the click handler gets them only through
 * the item inside ItemClicked.
 */
package com.solvodex.client.ui.common.delegates

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solvodex.client.R
import com.solvodex.client.items.Item
import com.solvodex.client.items.ItemClicked
import com.solvodex.client.items.ItemDelegate
import com.solvodex.client.ui.common.items.RowTwoLinesItem
import com.solvodex.client.uikit.ImageDisplayer

/**
 * A row with an icon, a header and a description; a click reports [ItemClicked].
 */
class RowTwoLinesDelegate(private val imageDisplayer: ImageDisplayer) : ItemDelegate() {

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(inflate(parent, R.layout.item_row_two_lines)) {}

    override fun bindViewHolder(holder: RecyclerView.ViewHolder, item: Item, payloads: List<Any>) {
        item as RowTwoLinesItem
        val view = holder.itemView
        imageDisplayer.displayImage(item.icon, view.findViewById<ImageView>(R.id.iconView))
        view.findViewById<TextView>(R.id.headerView).text = item.header
        view.findViewById<TextView>(R.id.descriptionView).text = item.description
        // The listener is replaced on each bind, so it captures the item shown now and not the one
        // the recycled view held before.
        view.setOnClickListener { sendEvent(ItemClicked(item)) }
    }
}
