/*
 * Three list delegates draw the rows of a tour day: a title, a subtitle and a transport hint. Each
 * one inflates its own layout in createViewHolder and fills it in bindViewHolder. Each casts the
 * item to the one type it expects, so the code that picks delegates must pair every item with its
 * own delegate, or the cast fails with a ClassCastException. None of them sets listeners or sends
 * events.
 */
package com.solvodex.client.ui.common.delegates

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solvodex.client.R
import com.solvodex.client.items.Item
import com.solvodex.client.items.ItemDelegate
import com.solvodex.client.ui.common.items.MyTripHeaderItem
import com.solvodex.client.ui.common.items.MyTripTitleItem
import com.solvodex.client.ui.common.items.MyTripTransportItem
import com.solvodex.client.uikit.ImageDisplayer

/** The title of a tour day. */
class MyTripTitleDelegate : ItemDelegate() {

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(inflate(parent, R.layout.item_my_trip_title)) {}

    /**
     * The layout's root view must itself be a TextView for this cast to work. Payloads are
     * ignored, so every bind rewrites the whole text.
     */
    override fun bindViewHolder(holder: RecyclerView.ViewHolder, item: Item, payloads: List<Any>) {
        (holder.itemView as TextView).text = (item as MyTripTitleItem).text
    }
}

/** The subtitle of a tour day. */
class MyTripHeaderDelegate : ItemDelegate() {

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(inflate(parent, R.layout.item_my_trip_header)) {}

    override fun bindViewHolder(holder: RecyclerView.ViewHolder, item: Item, payloads: List<Any>) {
        (holder.itemView as TextView).text = (item as MyTripHeaderItem).text
    }
}

/** How to get to the next slot: the transport's icon and text. */
class MyTripTransportDelegate(private val imageDisplayer: ImageDisplayer) : ItemDelegate() {

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(inflate(parent, R.layout.item_my_trip_transport)) {}

    override fun bindViewHolder(holder: RecyclerView.ViewHolder, item: Item, payloads: List<Any>) {
        item as MyTripTransportItem
        // Both views are looked up by id on every bind, so the layout must contain an ImageView
        // with the id imageView and a TextView with the id textView.
        imageDisplayer.displayImage(item.image, holder.itemView.findViewById<ImageView>(R.id.imageView))
        holder.itemView.findViewById<TextView>(R.id.textView).text = item.text
    }
}
