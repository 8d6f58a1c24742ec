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
 * Screen top bar: a back item, a title and menu icons whose entries drop down; white unless
 * [transparent].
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

    private var menuClickListener: (MenuSubItem) -> Unit = {}

    private var iconClickListener: (String) -> Unit = {}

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

    /**
     * Shows the icons of [items] at the end; each is tagged with its itemId. An icon without
     * entries reports its itemId to [setIconClickListener]'s listener.
     */
    fun setMenu(items: List<MenuItem>) {
        menuView.removeAllViews()
        items.forEach { item ->
            menuView.addView(ImageView(context).apply {
                scaleType = ImageView.ScaleType.CENTER
                tag = item.itemId
                if (item is MenuItem.IconWithSubItems) {
                    imageDisplayer.displayImage(item.icon.source, this)
                    setOnClickListener { showSubItems(this, item.subItems) }
                } else if (item is MenuItem.IconWithoutText) {
                    imageDisplayer.displayImage(item.icon.source, this)
                    setOnClickListener { iconClickListener(item.itemId) }
                }
            }, LayoutParams(48.dp, 48.dp))
        }
    }

    fun setMenuClickListener(listener: (MenuSubItem) -> Unit) {
        menuClickListener = listener
    }

    fun setIconClickListener(listener: (itemId: String) -> Unit) {
        iconClickListener = listener
    }

    private fun showSubItems(anchor: ImageView, subItems: List<MenuSubItem>) = PopupMenu(context, anchor).apply {
        subItems.forEachIndexed { index, item ->
            menu.add(0, index, index, item.subtitle?.let { "${item.title}\n$it" } ?: item.title)
        }
        setOnMenuItemClickListener { menuClickListener(subItems[it.itemId]); true }
    }.show()

    private fun showBackItem(item: MenuItem?) {
        backView.visibility = if (item != null) VISIBLE else GONE
        val icon = when (item) {
            is MenuItem.IconWithoutText -> item.icon
            is MenuItem.IconWithSubItems -> item.icon
            else -> null
        }
        imageDisplayer.displayImage(icon?.source, backView)
        val background = (item as? MenuItem.IconWithoutText)?.background as? MenuItem.Background.Drawable
        backView.background = background?.let { ContextCompat.getDrawable(context, it.drawableRes) }
    }
}
