// Stand-in for com.google.android.gms.location.FusedLocationProviderClient and LocationServices
// (play-services-location). The Google Play services process it talks to is absent here, so positions
// come from the platform LocationManager (GPS and network providers).
package com.google.android.gms.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object LocationServices {

    @JvmStatic
    fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context.applicationContext)

    @JvmStatic
    fun getSettingsClient(context: Context) = SettingsClient(context.applicationContext)
}

@SuppressLint("MissingPermission")
class FusedLocationProviderClient internal constructor(context: Context) {

    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val listeners = mutableMapOf<LocationCallback, LocationListener>()

    /** The newest fix any enabled provider has cached, or null when there is none. */
    val lastLocation: Task<Location?>
        get() = try {
            Tasks.forResult(
                locationManager.getProviders(true)
                    .mapNotNull { locationManager.getLastKnownLocation(it) }
                    .maxByOrNull { it.time }
            )
        } catch (e: SecurityException) {
            Tasks.forException(e)
        }

    /** Throws SecurityException without the location permission, as the real client does. */
    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper): Task<Void?> {
        removeLocationUpdates(callback)
        val listener = LocationListener { callback.onLocationResult(LocationResult(listOf(it))) }
        val provider = if (request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY) {
            LocationManager.GPS_PROVIDER
        } else {
            LocationManager.NETWORK_PROVIDER
        }
        // Uses fastestInterval as the only interval and ignores interval, unlike the real client,
        // which delivers at about interval.
        locationManager.requestLocationUpdates(provider, request.fastestInterval, 0f, listener, looper)
        listeners[callback] = listener
        return Tasks.forResult(null)
    }

    fun removeLocationUpdates(callback: LocationCallback): Task<Void?> {
        listeners.remove(callback)?.let { locationManager.removeUpdates(it) }
        return Tasks.forResult(null)
    }
}
