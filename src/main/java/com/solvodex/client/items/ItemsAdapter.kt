/*
 * Shows items in a RecyclerView, with each item class bound by one delegate whose index in
 * delegates is the view type. setItems drops the items no delegate is made for and lets DiffUtil
 * dispatch the changes.
 */
package com.solvodex.client.items

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import kotlin.reflect.KClass

/**
 * One delegate per item class, made by [createDelegate]; items it has none for are left out.
 * Updates are diffed by [Item.uniqueProperty] and equality.
 */
class ItemsAdapter(
    private val createDelegate: (Item) -> ItemDelegate?,
    private val onEvent: (ItemEvent) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val delegates = ArrayList<ItemDelegate>()
    private val viewTypes = HashMap<KClass<out Item>, Int>()
    private var items: List<Item> = emptyList()

    fun setItems(newItems: List<Item>) {
        val shown = newItems.filter { viewTypeOf(it) != null }
        val old = items
        items = shown
        DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = old.size
            override fun getNewListSize() = shown.size
            // Same class and equal uniqueProperty make the same row; anything else is a remove
            // plus an insert.
            override fun areItemsTheSame(oldPosition: Int, newPosition: Int) =
                old[oldPosition]::class == shown[newPosition]::class &&
                    old[oldPosition].uniqueProperty == shown[newPosition].uniqueProperty

            override fun areContentsTheSame(oldPosition: Int, newPosition: Int) = old[oldPosition] == shown[newPosition]

            override fun getChangePayload(oldPosition: Int, newPosition: Int): Any? =
                shown[newPosition].getChangePayload(old[oldPosition])
        }).dispatchUpdatesTo(this)
    }

    fun getItem(position: Int): Item = items[position]

    override fun getItemCount() = items.size

    /**
     * Never null, since setItems keeps only items that got a view type.
     */
    override fun getItemViewType(position: Int) = viewTypeOf(items[position])!!

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = delegates[viewType].createViewHolder(parent)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        onBindViewHolder(holder, position, mutableListOf())

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        delegates[holder.itemViewType].bindViewHolder(holder, items[position], payloads)
    }

    /**
     * A delegate is made once per class and cached, e.g. classes seen as A, B, A get view types 0,
     * 1, 0. A null from createDelegate is not cached, so it is asked again for each such item.
     * Each new delegate forwards its events to onEvent.
     */
    private fun viewTypeOf(item: Item): Int? = viewTypes[item::class] ?: createDelegate(item)?.let { delegate ->
        delegate.onEvent = onEvent
        delegates += delegate
        (delegates.size - 1).also { viewTypes[item::class] = it }
    }
}
