/*
 * Shows a slot's alternatives in a horizontal inner list, with each card drawn by a
 * CardActivityDelegate. Events from the inner cards are forwarded through this delegate, so a card
 * click reaches the same handler as a click on this row. Each bind installs a new adapter that
 * reads the item's list, selected position and line flag.
 */
package com.solvodex.client.ui.common.delegates

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solvodex.client.R
import com.solvodex.client.items.Item
import com.solvodex.client.items.ItemDelegate
import com.solvodex.client.ui.common.items.MyTripAlternativesItem
import com.solvodex.client.uikit.ImageDisplayer
import com.solvodex.client.uikit.dp

/**
 * The activities of a slot as cards side by side. With several alternatives each card has a
 * button: the chosen one says so, the others report [MyTripAlternativesItem.ItemSelected].
 */
class MyTripAlternativesDelegate(imageDisplayer: ImageDisplayer) : ItemDelegate() {

    /**
     * A single card delegate serves every inner list; its onEvent is set on each bind.
     */
    private val cards = CardActivityDelegate(imageDisplayer)

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(inflate(parent, R.layout.item_my_trip_alternatives)) {}.also {
            // The horizontal layout manager is set once per holder; bind only replaces the
            // adapter.
            it.itemView.findViewById<RecyclerView>(R.id.alternativesView).layoutManager =
                LinearLayoutManager(parent.context, LinearLayoutManager.HORIZONTAL, false)
        }

    override fun bindViewHolder(holder: RecyclerView.ViewHolder, item: Item, payloads: List<Any>) {
        item as MyTripAlternativesItem
        cards.onEvent = { sendEvent(it) }
        // INVISIBLE hides the line but keeps its space, so the cards do not shift.
        holder.itemView.findViewById<View>(R.id.lineView).visibility = if (item.showLine) View.VISIBLE else View.INVISIBLE
        holder.itemView.findViewById<RecyclerView>(R.id.alternativesView).adapter =
            object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun getItemCount() = item.items.size

                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = cards.createViewHolder(parent)

                override fun onBindViewHolder(card: RecyclerView.ViewHolder, position: Int) {
                    val alternative = item.items[position]
                    cards.bindViewHolder(card, alternative, emptyList())
                    // With two or more alternatives each card is 260dp wide; a single card fills
                    // the width.
                    card.itemView.layoutParams.width = if (item.items.size > 1) 260.dp else ViewGroup.LayoutParams.MATCH_PARENT
                    card.itemView.findViewById<TextView>(R.id.chooseView).apply {
                        // Example: three alternatives with selectedPosition 1 give a disabled
                        // "chosen" label on card 1 and enabled "choose" buttons on cards 0 and 2;
                        // with one alternative the button is hidden.
                        val chosen = position == item.selectedPosition
                        visibility = if (item.items.size > 1) View.VISIBLE else View.GONE
                        text = context.getString(if (chosen) R.string.tour_alternative_chosen else R.string.tour_alternative_choose)
                        isEnabled = !chosen
                        setOnClickListener { sendEvent(MyTripAlternativesItem.ItemSelected(alternative)) }
                    }
                }
            }
    }
}
