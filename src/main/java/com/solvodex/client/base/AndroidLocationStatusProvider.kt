/*
 * Reports whether location services are on, either as a one-off check or as a stream driven by the
 * system's providers-changed broadcast.
 */
package com.solvodex.client.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import androidx.core.location.LocationManagerCompat
import io.reactivex.Observable

class AndroidLocationStatusProvider(context: Context) : LocationStatusProvider {

    private val context = context.applicationContext
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    override fun isLocationEnabled(): Boolean = LocationManagerCompat.isLocationEnabled(locationManager)

    /** Emits the current state first, then each change until disposed. */
    override fun observeLocationStatus(): Observable<Boolean> = Observable.create<Boolean> { emitter ->
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                emitter.onNext(isLocationEnabled())
            }
        }
        // Each subscriber registers its own receiver, which is unregistered through the
        // cancellable when that subscriber disposes.
        context.registerReceiver(receiver, IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION))
        emitter.setCancellable { context.unregisterReceiver(receiver) }
        // The first value is emitted after registering, so a change in between is not missed.
        // distinctUntilChanged drops repeats, for example two broadcasts while location stays on.
        emitter.onNext(isLocationEnabled())
    }.distinctUntilChanged()
}
