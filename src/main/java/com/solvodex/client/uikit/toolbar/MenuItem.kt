package com.solvodex.client.uikit.toolbar

import com.solvodex.client.uikit.Image

/**
 * A toolbar action; [itemId] is what a click reports.
 */
sealed class MenuItem {
    /**
     * ToolbarView tags each item's view with this value.
     */
    abstract val itemId: String

    enum class Style { WITH_BACKGROUND, WITHOUT_BACKGROUND }

    /** Colour resources of the text and the icon. */
    data class Colors(val text: Int, val icon: Int)

    /**
     * ToolbarView takes only colors.text for a text item.
     */
    data class Text(val text: String, val colors: Colors)

    data class Icon(val source: Image, val colors: Colors)

    sealed class Background {
        /**
         * drawableRes is a drawable resource, drawn behind the item's view.
         */
        data class Drawable(val drawableRes: Int) : Background()
        object None : Background()
    }

    sealed class Elevation {
        /** [scrolled] px while the content is scrolled under the toolbar, [idle] px otherwise. */
        data class Dynamic(val scrolled: Int, val idle: Int) : Elevation()
        object None : Elevation()
    }

    /**
     * With a Drawable background, ToolbarView draws it behind the text. The item is 40 dp tall.
     */
    data class SimpleText(
        override val itemId: String,
        val text: Text,
        val style: Style,
        val background: Background,
        val elevation: Elevation
    ) : MenuItem()

    /**
     * A Drawable background is drawn behind the icon, both in the menu and as the back item.
     */
    data class IconWithoutText(
        override val itemId: String,
        val icon: Icon,
        val style: Style,
        val background: Background,
        val elevation: Elevation
    ) : MenuItem()

    /** An icon that opens a drop-down of [subItems]. */
    data class IconWithSubItems(
        override val itemId: String,
        val icon: Icon,
        val style: Style,
        val subItems: List<MenuSubItem>
    ) : MenuItem()
}

/**
 * An entry of a drop-down menu; [parcel] is handed back on click.
 */
data class MenuSubItem(
    val id: Any,
    val title: String,
    val subtitle: String?,
    val parcel: Any?
)
