/*
 * Shows a fixed placeholder row. Its layout holds no data, so binding does nothing and the item's
 * fields are never read.
 */
package com.solvodex.client.ui.common.delegates

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.solvodex.client.R
import com.solvodex.client.items.Item
import com.solvodex.client.items.ItemDelegate

class RowLoadingDelegate : ItemDelegate() {

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(inflate(parent, R.layout.item_row_loading)) {}

    override fun bindViewHolder(holder: RecyclerView.ViewHolder, item: Item, payloads: List<Any>) = Unit
}
