/*
 * Shows a row of equally wide tab entries built from a list of items, colours the selected one and
 * reports taps. Each setItems call rebuilds every entry, so the highlight moves only when the
 * caller passes a new selectedId.
 */
package com.solvodex.client.uikit.bottom_navigation

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.solvodex.client.R
import com.solvodex.client.uikit.dp

/**
 * Bottom navigation: one entry per tab, the selected one highlighted, a dot for a badge.
 */
class BottomView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    data class Item(val id: Any, val title: String, val iconRes: Int, val showBadge: Boolean)

    private var items: List<Item> = emptyList()
    private var listener: (Item) -> Unit = {}

    init {
        orientation = HORIZONTAL
        setBackgroundColor(ContextCompat.getColor(context, R.color.white))
    }

    fun setItems(items: List<Item>, selectedId: Any) {
        this.items = items
        removeAllViews()
        items.forEach { item ->
            val selected = item.id == selectedId
            // Selection is decided by equality with selectedId, and the chosen colour is shared by
            // the text and the tinted icon.
            val color = ContextCompat.getColor(context, if (selected) R.color.blue else R.color.dark_gray)
            addView(TextView(context).apply {
                // A badge shows as a bullet after the title.
                text = if (item.showBadge) "${item.title} \u2022" else item.title
                gravity = Gravity.CENTER
                setTextColor(color)
                setPadding(0, 8.dp, 0, 8.dp)
                // mutate gives this entry its own drawable state, so tinting it doesn't recolour
                // other users of the same icon resource.
                ContextCompat.getDrawable(context, item.iconRes)?.mutate()?.let {
                    it.setTint(color)
                    setCompoundDrawablesWithIntrinsicBounds(null, it, null, null)
                }
                // A tap only calls the listener and leaves the highlight unchanged.
                setOnClickListener { listener(item) }
            }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
    }

    fun setOnItemSelectedListener(listener: (Item) -> Unit) {
        this.listener = listener
    }
}
