/*
 * Lays out a horizontal bar with a back icon, a title that fills the remaining width, and a row of
 * menu views built from the MenuItem variants. Clicks reach three separate callbacks: the back
 * listener on backView, menuItemClickListener for SimpleText and IconWithoutText, and
 * menuClickListener for an entry picked from the PopupMenu that an IconWithSubItems opens. The
 * views read the listener fields when clicked, so listeners can be set before or after setMenu.
 * The transparent and backItem setters apply their visual change immediately.
 */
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
 * Screen top bar: a back item, a title and the menu items (icons with entries drop them down);
 * white unless [transparent].
 */
class ToolbarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * Stays hidden until backItem is given a non-null value.
     */
    private val backView = ImageView(context).apply {
        scaleType = ImageView.ScaleType.CENTER
        visibility = GONE
    }

    private val titleView = TextView(context).apply {
        setTextAppearance(R.style.UiKit_Toolbar_Title)
        maxLines = 1
        ellipsize = android.text.TextUtils.TruncateAt.END
    }

    private val menuView = LinearLayout(context).apply { gravity = Gravity.CENTER_VERTICAL }

    /**
     * The popup handler reads this field when an entry is clicked, not when the popup is built.
     */
    private var menuClickListener: (MenuSubItem) -> Unit = {}

    private var menuItemClickListener: (MenuItem) -> Unit = {}

    var transparent: Boolean = false
        set(value) {
            field = value
            // Transparent removes the background colour entirely. Otherwise the bar is painted
            // with the white colour resource.
            setBackgroundColor(if (value) Color.TRANSPARENT else ContextCompat.getColor(context, R.color.white))
        }

    var backItem: MenuItem? = null
        set(value) {
            field = value
            // Passing null hides the back view and clears its background.
            showBackItem(value)
        }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        minimumHeight = 56.dp
        setPadding(4.dp, 0, 16.dp, 0)
        addView(backView, LayoutParams(48.dp, 48.dp))
        // Width 0 with weight 1 lets the title take whatever space the back and menu views leave.
        // The title ellipsizes on one line when that space runs out.
        addView(titleView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).apply { marginStart = 12.dp })
        addView(menuView)
        // Assigning through the property makes the setter paint the white background during
        // construction.
        transparent = false
    }

    fun setTitle(title: String) {
        titleView.text = title
    }

    fun setBackClickListener(listener: () -> Unit) {
        backView.setOnClickListener { listener() }
    }

    /**
     * Shows [items] at the end of the bar, each view tagged with its itemId: an icon with entries
     * drops them down, any other item reports its click.
     */
    fun setMenu(items: List<MenuItem>) {
        // Existing menu views are removed, so each call replaces the whole menu.
        menuView.removeAllViews()
        items.forEach { item ->
            val view = when (item) {
                is MenuItem.SimpleText -> TextView(context).apply {
                    text = item.text.text
                    setTextAppearance(R.style.UiKit_Caption)
                    setTextColor(ContextCompat.getColor(context, item.text.colors.text))
                    gravity = Gravity.CENTER
                    setPadding(12.dp, 0, 12.dp, 0)
                    setOnClickListener { menuItemClickListener(item) }
                }
                is MenuItem.IconWithoutText -> ImageView(context).apply {
                    imageDisplayer.displayImage(item.icon.source, this)
                    setOnClickListener { menuItemClickListener(item) }
                }
                is MenuItem.IconWithSubItems -> ImageView(context).apply {
                    scaleType = ImageView.ScaleType.CENTER
                    imageDisplayer.displayImage(item.icon.source, this)
                    // This click never reaches menuItemClickListener. Each click builds and shows
                    // a new popup anchored to this icon.
                    setOnClickListener { showSubItems(this, item.subItems) }
                }
            }
            // IconWithSubItems has no background field, so it is treated as None. Only a Drawable
            // background produces a drawable; None becomes null and clears any earlier background.
            val background = when (item) {
                is MenuItem.SimpleText -> item.background
                is MenuItem.IconWithoutText -> item.background
                is MenuItem.IconWithSubItems -> MenuItem.Background.None
            } as? MenuItem.Background.Drawable
            view.background = background?.let { ContextCompat.getDrawable(context, it.drawableRes) }
            view.tag = item.itemId
            // Text items are 40dp tall with content width and plain icons are 40 by 40. Drop-down
            // icons are 48 by 48 and get no start margin.
            val params = when (item) {
                is MenuItem.SimpleText -> LayoutParams(LayoutParams.WRAP_CONTENT, 40.dp).apply { marginStart = 8.dp }
                is MenuItem.IconWithoutText -> LayoutParams(40.dp, 40.dp).apply { marginStart = 8.dp }
                is MenuItem.IconWithSubItems -> LayoutParams(48.dp, 48.dp)
            }
            menuView.addView(view, params)
        }
    }

    /** An entry picked from an icon's drop-down. */
    fun setMenuClickListener(listener: (MenuSubItem) -> Unit) {
        menuClickListener = listener
    }

    /** A click on an item without entries. */
    fun setMenuItemClickListener(listener: (MenuItem) -> Unit) {
        menuItemClickListener = listener
    }

    /**
     * Each entry's menu id and order are its index in subItems, which is how the click handler
     * finds the MenuSubItem again. A subtitle goes on a second line under the title. Returning
     * true marks the click as handled.
     */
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
        // A SimpleText item or a null item passes a null source here.
        imageDisplayer.displayImage(icon?.source, backView)
        // Only IconWithoutText carries a background, so an IconWithSubItems back item shows its
        // icon with no background.
        val background = (item as? MenuItem.IconWithoutText)?.background as? MenuItem.Background.Drawable
        backView.background = background?.let { ContextCompat.getDrawable(context, it.drawableRes) }
    }
}
