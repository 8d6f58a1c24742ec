package com.solvodex.client.uikit.bottom_bar

/**
 * A sticky bottom bar with one call-to-action button; [parcel] is handed back on click.
 */
data class BottomBarModel(val buttonText: String, val parcel: Any?)
