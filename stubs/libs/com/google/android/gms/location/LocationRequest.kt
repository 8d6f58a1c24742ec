// Stand-in for com.google.android.gms.location.LocationRequest (play-services-location): the parameters of
// a position request, read by FusedLocationProviderClient below.
package com.google.android.gms.location

class LocationRequest private constructor() {

    var interval: Long = 3600000L
    var fastestInterval: Long = 600000L
    var priority: Int = PRIORITY_BALANCED_POWER_ACCURACY

    companion object {
        const val PRIORITY_HIGH_ACCURACY = 100
        const val PRIORITY_BALANCED_POWER_ACCURACY = 102

        @JvmStatic
        fun create() = LocationRequest()
    }
}
