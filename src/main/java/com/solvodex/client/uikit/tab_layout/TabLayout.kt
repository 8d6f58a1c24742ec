/*
 * Shows one tab per item as a TextView inside a horizontal LinearLayout that scrolls sideways, and
 * colours each tab blue or dark gray depending on whether its id matches the selected id. setItems
 * rebuilds the row and recolours it. A tap goes through select, which stores the id, recolours the
 * tabs and only then calls the listener. The row's child views and the items list share index
 * order, and updateSelection relies on that.
 */
package com.solvodex.client.uikit.tab_layout

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.solvodex.client.R
import com.solvodex.client.uikit.dp

/**
 * A scrollable row of text tabs, one selected.
 */
class TabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : HorizontalScrollView(context, attrs) {

    data class Item(val id: Int, val title: String)

    private val row = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
    private var items: List<Item> = emptyList()
    /**
     * If this is null or matches no item id, every tab stays gray. If several items share this id,
     * all of them turn blue.
     */
    private var selectedId: Int? = null
    /**
     * Starts as a no-op, so a tap made before a listener is set only recolours the tabs.
     */
    private var listener: (Item) -> Unit = {}

    init {
        isHorizontalScrollBarEnabled = false
        addView(row)
    }

    fun setItems(items: List<Item>, selectedId: Int?) {
        this.items = items
        this.selectedId = selectedId
        // Old tabs are removed so that child index i always belongs to items[i].
        row.removeAllViews()
        items.forEach { item ->
            row.addView(TextView(context).apply {
                text = item.title
                gravity = Gravity.CENTER
                setPadding(16.dp, 12.dp, 16.dp, 12.dp)
                setTextAppearance(R.style.Body1)
                // The lambda captures the item itself rather than its index.
                setOnClickListener { select(item) }
            })
        }
        updateSelection()
    }

    fun setOnItemSelectedListener(listener: (Item) -> Unit) {
        this.listener = listener
    }

    private fun select(item: Item) {
        selectedId = item.id
        updateSelection()
        // Runs after recolouring, so the listener sees the new selection already drawn. setItems
        // never calls it.
        listener(item)
    }

    private fun updateSelection() {
        // Casts the child at each item's index to TextView. Only setItems changes items and the
        // row, and it changes both together.
        items.forEachIndexed { index, item ->
            val selected = item.id == selectedId
            (row.getChildAt(index) as TextView).setTextColor(
                ContextCompat.getColor(context, if (selected) R.color.blue else R.color.dark_gray)
            )
        }
    }
}
