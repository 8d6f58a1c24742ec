// Stand-in for com.google.android.gms.maps.MapsInitializer (play-services-maps): no map renderer can be
// loaded here, so initialising records the requested renderer and reports it as the one in use.
package com.google.android.gms.maps

import android.content.Context

object MapsInitializer {

    enum class Renderer { LEGACY, LATEST }

    fun interface OnMapsSdkInitializedCallback {
        fun onMapsSdkInitialized(renderer: Renderer)
    }

    var renderer: Renderer? = null
        private set

    /** Returns 0 (ConnectionResult.SUCCESS) like the real call. */
    @JvmStatic
    fun initialize(context: Context, preferredRenderer: Renderer?, callback: OnMapsSdkInitializedCallback?): Int {
        val chosen = renderer ?: (preferredRenderer ?: Renderer.LEGACY).also { renderer = it }
        callback?.onMapsSdkInitialized(chosen)
        return 0
    }
}
