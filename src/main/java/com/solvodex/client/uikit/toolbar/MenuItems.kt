/*
 * Builds toolbar menu items from resource ids and defines the id that the back item reports.
 */
package com.solvodex.client.uikit.toolbar

import com.solvodex.client.R
import com.solvodex.client.uikit.ResourceImage

/**
 * This is the fixed itemId of the back arrow, which lets click handlers tell it apart from other
 * menu items.
 */
const val BACK_ITEM_ID = "back"

/**
 * The one tint colour is used for the image and for both text and icon colours. The result opens
 * subItems as a drop-down instead of reporting its own click.
 */
fun createMenuIcon(
    id: String,
    iconId: Int,
    tintColorId: Int,
    style: MenuItem.Style,
    subItems: List<MenuSubItem>
): MenuItem = MenuItem.IconWithSubItems(
    itemId = id,
    icon = MenuItem.Icon(ResourceImage(iconId, tintColorId), MenuItem.Colors(tintColorId, tintColorId)),
    style = style,
    subItems = subItems
)

/**
 * Over content (transparent toolbar) the arrow gets a round background to stay readable.
 */
fun createBackArrowIcon(transparent: Boolean): MenuItem = MenuItem.IconWithoutText(
    itemId = BACK_ITEM_ID,
    icon = MenuItem.Icon(
        ResourceImage(R.drawable.ic_uikit_arrow_back, R.color.dark),
        MenuItem.Colors(R.color.dark, R.color.dark)
    ),
    style = if (transparent) MenuItem.Style.WITH_BACKGROUND else MenuItem.Style.WITHOUT_BACKGROUND,
    background = if (transparent) MenuItem.Background.Drawable(R.drawable.bg_uikit_menu_item) else MenuItem.Background.None,
    elevation = MenuItem.Elevation.None
)
