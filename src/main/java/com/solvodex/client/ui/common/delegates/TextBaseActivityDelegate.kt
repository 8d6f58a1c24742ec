/*
 * Binds a foldable slot description. The item's expanded flag decides whether the text is cut to
 * three lines or shown in full, and the button sends ExpandClicked with the slot id. The delegate
 * keeps no state of its own, so a toggle only shows once an item with the flag flipped is bound
 * again.
 */
package com.solvodex.client.ui.common.delegates

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solvodex.client.R
import com.solvodex.client.items.Item
import com.solvodex.client.items.ItemDelegate
import com.solvodex.client.ui.common.items.TextBaseActivityItem

/** A slot description folded to three lines; its button reports [TextBaseActivityItem.ExpandClicked]. */
class TextBaseActivityDelegate : ItemDelegate() {

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(inflate(parent, R.layout.item_text_base_activity)) {}

    override fun bindViewHolder(holder: RecyclerView.ViewHolder, item: Item, payloads: List<Any>) {
        item as TextBaseActivityItem
        val view = holder.itemView
        // INVISIBLE keeps the line's space, so the text stays in the same place whether or not the
        // line is shown.
        view.findViewById<View>(R.id.lineView).visibility = if (item.line) View.VISIBLE else View.INVISIBLE
        view.findViewById<TextView>(R.id.textView).apply {
            text = item.text
            maxLines = if (item.expanded) Int.MAX_VALUE else 3
        }
        view.findViewById<TextView>(R.id.buttonView).apply {
            text = item.buttonText
            // Only the left padding comes from the item; the other three sides keep the values
            // from the layout.
            setPadding(item.buttonPadding, paddingTop, paddingRight, paddingBottom)
            setOnClickListener { sendEvent(TextBaseActivityItem.ExpandClicked(item.timeSlotId)) }
        }
    }
}
