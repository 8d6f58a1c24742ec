package com.solvodex.client.items

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/**
 * Creates and binds the rows of one item type; events go to [onEvent], set by the adapter.
 */
abstract class ItemDelegate {

    /**
     * No-op until the adapter assigns it, so events sent earlier are dropped.
     */
    internal var onEvent: (ItemEvent) -> Unit = {}

    protected fun sendEvent(event: ItemEvent) = onEvent(event)

    abstract fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder

    abstract fun bindViewHolder(holder: RecyclerView.ViewHolder, item: Item, payloads: List<Any>)

    /**
     * attachToRoot is false: the RecyclerView adds the row itself, the parent only supplies layout
     * params.
     */
    protected fun inflate(parent: ViewGroup, @LayoutRes layoutId: Int): View =
        LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
}
