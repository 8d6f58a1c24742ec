package com.solvodex.client.ui.common.items

import com.solvodex.client.items.Item
import com.solvodex.client.uikit.Image

/** Cards of activities and tours. */
interface CardActivityItem {

    /** SINGLE: one card filling the width; LIST: cards in a list or carousel. */
    enum class Style { SINGLE, LIST }

    /**
     * parcel carries the domain object a click hands back; ExploreScreenPm opens a trip type or an
     * itinerary from it.
     */
    data class Activity(
        val id: Any,
        val image: Image,
        val pin: Image? = null,
        val title: String,
        val text: String?,
        val creator: String? = null,
        val timer: String? = null,
        val share: Image? = null,
        val more: Image? = null,
        val shouldDropDownFromTop: Boolean,
        val iconStart: Image?,
        val iconEnd: Image?,
        val paymentType: String?,
        val price: String?,
        val parcel: Any?,
        val style: Style = Style.LIST
    ) : Item {
        /**
         * Identity is id alone; every other field may change under it.
         */
        override val uniqueProperty: Any get() = id
    }
}
