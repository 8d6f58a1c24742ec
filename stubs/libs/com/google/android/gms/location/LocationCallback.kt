// Stand-in for com.google.android.gms.location.LocationCallback and LocationResult (play-services-location).
package com.google.android.gms.location

import android.location.Location

abstract class LocationCallback {
    /**
     * Only callback here; the real LocationCallback also has onLocationAvailability.
     */
    open fun onLocationResult(locRes: LocationResult) {}
}

class LocationResult(val locations: List<Location>) {
    val lastLocation: Location? get() = locations.lastOrNull()
}
