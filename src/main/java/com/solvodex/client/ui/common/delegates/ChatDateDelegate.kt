/*
 * Shows a ChatDateItem's value in the dateView of the chat date layout; there is no click
 * handling.
 */
package com.solvodex.client.ui.common.delegates

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solvodex.client.R
import com.solvodex.client.items.Item
import com.solvodex.client.items.ItemDelegate
import com.solvodex.client.ui.common.items.ChatDateItem

class ChatDateDelegate : ItemDelegate() {

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(inflate(parent, R.layout.item_chat_date)) {}

    override fun bindViewHolder(holder: RecyclerView.ViewHolder, item: Item, payloads: List<Any>) {
        holder.itemView.findViewById<TextView>(R.id.dateView).text = (item as ChatDateItem).value
    }
}
