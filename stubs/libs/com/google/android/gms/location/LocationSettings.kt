// Stand-in for the location settings classes of play-services-location (LocationSettingsRequest,
// LocationSettingsResponse, SettingsClient): the check asks the platform LocationManager whether a
// provider that can serve the requests is switched on.
package com.google.android.gms.location

import android.content.Context
import android.location.LocationManager
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class LocationSettingsRequest private constructor(val locationRequests: List<LocationRequest>) {

    class Builder {
        private val requests = mutableListOf<LocationRequest>()

        fun addLocationRequest(request: LocationRequest) = apply { requests += request }

        fun build() = LocationSettingsRequest(requests.toList())
    }
}

/** Which providers were usable when the settings were checked. */
class LocationSettingsResponse(val isGpsUsable: Boolean, val isNetworkLocationUsable: Boolean)

class SettingsClient internal constructor(context: Context) {

    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /** Fails with a resolvable exception (the user must switch location on) when no provider is enabled. */
    fun checkLocationSettings(request: LocationSettingsRequest): Task<LocationSettingsResponse> {
        val gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        // high accuracy needs GPS; the other priorities take either provider
        val highAccuracy = request.locationRequests.any { it.priority == LocationRequest.PRIORITY_HIGH_ACCURACY }
        val usable = if (highAccuracy) gps else gps || network
        return if (usable) {
            Tasks.forResult(LocationSettingsResponse(gps, network))
        } else {
            Tasks.forException(ResolvableApiException(Status(CommonStatusCodes.RESOLUTION_REQUIRED, "location is switched off")))
        }
    }
}
