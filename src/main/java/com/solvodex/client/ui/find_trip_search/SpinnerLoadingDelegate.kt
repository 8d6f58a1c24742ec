/*
 * Adapts a SpinnerLoadingItem to a list row. The view holder only inflates the spinner layout, and
 * binding does nothing because the item carries no data to show.
 */
package com.solvodex.client.ui.find_trip_search

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.solvodex.client.R
import com.solvodex.client.items.Item
import com.solvodex.client.items.ItemDelegate

class SpinnerLoadingDelegate : ItemDelegate() {

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(inflate(parent, R.layout.item_spinner_loading)) {}

    override fun bindViewHolder(holder: RecyclerView.ViewHolder, item: Item, payloads: List<Any>) = Unit
}
