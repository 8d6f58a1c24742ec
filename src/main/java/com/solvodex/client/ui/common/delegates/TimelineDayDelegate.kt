/*
 * Draws one node of a day's timeline from the item's position, style and size. Each bind sets the
 * top padding, both halves of the line, the pin's text and size, and the time label. Because all
 * of these are set every time, no value from a recycled row carries over. The item's icon is not
 * read.
 */
package com.solvodex.client.ui.common.delegates

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solvodex.client.R
import com.solvodex.client.items.Item
import com.solvodex.client.items.ItemDelegate
import com.solvodex.client.ui.common.items.TimelineDayItem
import com.solvodex.client.uikit.dp

/**
 * A node of the day's timeline: the line (cut above the first node, below the last), the pin
 * number and the time label.
 */
class TimelineDayDelegate : ItemDelegate() {

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(inflate(parent, R.layout.item_timeline_day)) {}

    override fun bindViewHolder(holder: RecyclerView.ViewHolder, item: Item, payloads: List<Any>) {
        item as TimelineDayItem
        val view = holder.itemView
        // An EXTENDED node gets 8 dp of extra space above it; a REGULAR node gets none.
        view.setPadding(0, if (item.style == TimelineDayItem.Style.EXTENDED) 8.dp else 0, 0, 0)
        // TOP hides the upper half and BOTTOM hides the lower half, so the line starts and ends at
        // the outer nodes. SINGLE hides both halves. INVISIBLE keeps the space, so the pin stays
        // in the same spot in every case.
        view.findViewById<View>(R.id.lineTopView).visibility =
            if (item.position == TimelineDayItem.Position.MIDDLE || item.position == TimelineDayItem.Position.BOTTOM) View.VISIBLE else View.INVISIBLE
        view.findViewById<View>(R.id.lineBottomView).visibility =
            if (item.position == TimelineDayItem.Position.TOP || item.position == TimelineDayItem.Position.MIDDLE) View.VISIBLE else View.INVISIBLE
        view.findViewById<TextView>(R.id.pinView).apply {
            text = item.pin
            // A REGULAR pin is a 24 dp square and a SMALL pin a 12 dp square; the height copies
            // the width.
            layoutParams.width = if (item.size == TimelineDayItem.Size.REGULAR) 24.dp else 12.dp
            layoutParams.height = layoutParams.width
        }
        view.findViewById<TextView>(R.id.timelineView).text = item.timeline
    }
}
