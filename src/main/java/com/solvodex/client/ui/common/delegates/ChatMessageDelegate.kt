/*
 * Shared binding for chat bubbles. Each subclass picks a layout, and the base sets the message and
 * time before calling the subclass's bind for its own parts.
 */
package com.solvodex.client.ui.common.delegates

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solvodex.client.R
import com.solvodex.client.items.Item
import com.solvodex.client.items.ItemDelegate
import com.solvodex.client.items.ItemLongClicked
import com.solvodex.client.ui.common.items.ChatMessageItem
import com.solvodex.client.uikit.ImageDisplayer

/**
 * Chat bubbles; a long press reports [ItemLongClicked].
 */
sealed class ChatMessageDelegate(private val layoutId: Int) : ItemDelegate() {

    /**
     * Views are looked up once per holder. The name and read views are nullable because only some
     * bubble layouts have them.
     */
    protected class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView: TextView? = view.findViewById(R.id.nameView)
        val messageView: TextView = view.findViewById(R.id.messageView)
        val timeView: TextView = view.findViewById(R.id.timeView)
        val readView: ImageView? = view.findViewById(R.id.readView)
        /**
         * Updated on every bind, so the long-press listener, set once at creation, reports the
         * item currently shown.
         */
        var item: ChatMessageItem? = null
    }

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        ViewHolder(inflate(parent, layoutId)).apply {
            itemView.setOnLongClickListener {
                item?.let { sendEvent(ItemLongClicked(it)) }
                // Returning true consumes the long press.
                true
            }
        }

    override fun bindViewHolder(holder: RecyclerView.ViewHolder, item: Item, payloads: List<Any>) {
        holder as ViewHolder
        item as ChatMessageItem
        holder.item = item
        holder.messageView.text = item.message
        holder.timeView.text = item.time
        bind(holder, item)
    }

    /**
     * Runs after the message and time are set.
     */
    protected abstract fun bind(holder: ViewHolder, item: ChatMessageItem)

    class Incoming(private val imageDisplayer: ImageDisplayer) : ChatMessageDelegate(R.layout.item_chat_message_incoming) {
        override fun bind(holder: ViewHolder, item: ChatMessageItem) {
            val name = (item as ChatMessageItem.Incoming).name
            // Incoming bubbles hide the sender line when the name is null.
            holder.nameView?.visibility = if (name != null) View.VISIBLE else View.GONE
            holder.nameView?.text = name
        }
    }

    class Outcoming(private val imageDisplayer: ImageDisplayer) : ChatMessageDelegate(R.layout.item_chat_message_outcoming) {
        override fun bind(holder: ViewHolder, item: ChatMessageItem) {
            // The read indicator is drawn only in layouts that contain readView.
            holder.readView?.let { imageDisplayer.displayImage((item as ChatMessageItem.Outcoming).isRead, it) }
        }
    }
}
