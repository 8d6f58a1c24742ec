package com.solvodex.client.uikit.toolbar

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.solvodex.client.R
import com.solvodex.client.uikit.dp
import com.solvodex.client.uikit.imageDisplayer

/**
 * Screen top bar: a back item, a title and menu icons; white unless [transparent]. An icon with
 * sub-items opens them in a drop-down.
 */
class ToolbarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val backView = ImageView(context).apply {
        scaleType = ImageView.ScaleType.CENTER
        visibility = GONE
    }

    private val titleView = TextView(context).apply {
        setTextAppearance(R.style.UiKit_Toolbar_Title)
        maxLines = 1
        ellipsize = android.text.TextUtils.TruncateAt.END
    }

    private val menuView = LinearLayout(context)

    /** A click on a menu icon gives its id and no parcel; one on a drop-down entry, the entry's id and parcel. */
    var menuClickListener: (id: String, parcel: Any?) -> Unit = { _, _ -> }

    var transparent: Boolean = false
        set(value) {
            field = value
            setBackgroundColor(if (value) Color.TRANSPARENT else ContextCompat.getColor(context, R.color.white))
        }

    var backItem: MenuItem? = null
        set(value) {
            field = value
            showBackItem(value)
        }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        minimumHeight = 56.dp
        setPadding(4.dp, 0, 16.dp, 0)
        addView(backView, LayoutParams(48.dp, 48.dp))
        addView(titleView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).apply { marginStart = 12.dp })
        addView(menuView)
        transparent = false
    }

    fun setTitle(title: String) {
        titleView.text = title
    }

    fun setBackClickListener(listener: () -> Unit) {
        backView.setOnClickListener { listener() }
    }

    fun setMenu(items: List<MenuItem>) {
        menuView.removeAllViews()
        items.forEach { item ->
            menuView.addView(ImageView(context).apply {
                // the id as the tag lets a tooltip find its anchor
                tag = item.itemId
                scaleType = ImageView.ScaleType.CENTER
                imageDisplayer.displayImage(item.icon?.source, this)
                setOnClickListener { onMenuClick(this, item) }
            }, LayoutParams(48.dp, 48.dp))
        }
    }

    private fun onMenuClick(anchor: ImageView, item: MenuItem) {
        if (item !is MenuItem.IconWithSubItems) return menuClickListener(item.itemId, null)
        PopupMenu(context, anchor).apply {
            item.subItems.forEachIndexed { index, sub -> menu.add(0, index, index, listOfNotNull(sub.title, sub.subtitle).joinToString(" ")) }
            setOnMenuItemClickListener { entry -> item.subItems[entry.itemId].let { menuClickListener(it.id.toString(), it.parcel) }; true }
        }.show()
    }

    private val MenuItem.icon: MenuItem.Icon?
        get() = when (this) {
            is MenuItem.IconWithoutText -> icon
            is MenuItem.IconWithSubItems -> icon
            else -> null
        }

    private fun showBackItem(item: MenuItem?) {
        backView.visibility = if (item != null) VISIBLE else GONE
        imageDisplayer.displayImage(item?.icon?.source, backView)
        val background = (item as? MenuItem.IconWithoutText)?.background as? MenuItem.Background.Drawable
        backView.background = background?.let { ContextCompat.getDrawable(context, it.drawableRes) }
    }
}
