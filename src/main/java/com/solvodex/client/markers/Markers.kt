package com.solvodex.client.markers

/**
 * What the tour map shows: the markers, the area the camera may fit ([availableBounds]), the area
 * it fits now ([bounds]) and an optional fixed zoom.
 */
data class Markers(
    val markers: List<Marker>,
    val availableBounds: List<Coordinates>?,
    val bounds: List<Coordinates>,
    val animate: Boolean,
    val zoom: Animation.Zoom?
) {

    sealed class Animation {
        data class Zoom(val level: Float) : Animation()
    }

    companion object {
        /**
         * No markers, null availableBounds and empty bounds leave the camera nothing to fit.
         */
        val EMPTY = Markers(
            markers = emptyList(),
            availableBounds = null,
            bounds = emptyList(),
            animate = false,
            zoom = null
        )
    }
}
