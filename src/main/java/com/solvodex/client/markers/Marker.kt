package com.solvodex.client.markers

/**
 * One pin on the tour map: an activity or a tour participant.
 */
data class Marker(
    val itemId: Any,
    val itemTitle: String,
    val zIndex: Float,
    val coordinates: Coordinates,
    val type: Type,
    val pin: Pin,
    // Pin shown instead of [pin] when the key number of markers are clustered together
    val clusters: Map<Int, Pin>,
    val info: Info?,
    val selected: Boolean = false
) {

    /**
     * Kind of pin; guides and users each have an inactive type of their own.
     */
    enum class Type {
        ACTIVITY,
        GUIDE,
        GUIDE_NOT_ACTIVE,
        SELF,
        USER,
        USER_NOT_ACTIVE
    }

    /**
     * Number holds a numbered pin's number, style and background ids, and size; Legacy holds
     * nothing.
     */
    sealed class Pin {
        data class Number(
            val number: Int,
            val styleId: Int,
            val backgroundId: Int,
            val width: Int,
            val height: Int
        ) : Pin()

        object Legacy : Pin()
    }

    /**
     * Complex holds a marker's info texts; locationStatus may be absent.
     */
    sealed class Info {
        data class Complex(
            val header: String,
            val headerColorId: Int,
            val activeTime: String,
            val name: String,
            val locationStatus: String?
        ) : Info()
    }
}
