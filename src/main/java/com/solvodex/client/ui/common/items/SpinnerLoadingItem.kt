package com.solvodex.client.ui.common.items

import com.solvodex.client.items.Item

/** A loading spinner row. */
object SpinnerLoadingItem : Item {
    /**
     * A fixed key: every use is this single object, so a list holds at most one spinner.
     */
    override val uniqueProperty: Any get() = "spinner_loading"
}
