/*
 * Decides on each broadcast whether to report the device's position and, if so, sends the last
 * known location to the server. It asks the data repository for tours to monitor, then checks the
 * location preference, whether location is required, a stored timestamp that limits submissions to
 * one per 50 seconds, and fine-location permission. Alongside the one-shot send, it checks
 * location settings through the Play services settings client. On success it subscribes App's
 * shared location client to continuous updates using App's request and listener, and on failure it
 * removes that subscription.
 */
package com.solvodex.client.jobs

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.os.Looper

import androidx.core.content.ContextCompat

import com.solvodex.client.App
import com.solvodex.client.R
import com.solvodex.client.base.subscribeSafe
import com.solvodex.client.logger.Logger
import com.solvodex.client.v2.di.AppComponent
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse

import io.reactivex.android.schedulers.AndroidSchedulers

import org.joda.time.DateTime
import org.joda.time.LocalDateTime

private const val LOGMOD = "job/SendUserPosition"
/**
 * Minimum age, in milliseconds (50 000), the stored last-submission time must reach before another
 * position is sent.
 */
private const val MINIMAL_TIME_DIFF = 50 * 1000 //ms

class SendUserPositionReceiver : BroadcastReceiver() {
    private val app: App by lazy { App.instance }
    /**
     * Set only by the settings-check callbacks; while true, createLocationRequestAndSendLocation
     * skips starting another settings check.
     */
    private var isSubscribedOnLocationUpdate = false

    override fun onReceive(context: Context, intent: Intent) {
        val toursToMonitor = AppComponent.factory.dataRepository.getToursToMonitorLocation().observeOn(AndroidSchedulers.mainThread())

        toursToMonitor.subscribeSafe({ list ->
            when {
                // Checks run in order and the first match wins: an empty tour list, a disabled
                // location preference, or location not being required each only log, and any other
                // case takes the send path.
                list.isEmpty() -> logd("job/SendUserPosition: onReceive: shouldn't send position now")
                !AppComponent.factory.permissionsRepository.isLocationEnabled() -> logw("job/SendUserPosition: onReceive: not allowed to send position (change in app preferences)")
                !AppComponent.factory.authRepository.isLocationRequired() -> logd("job/SendUserPosition: onReceive: shouldn't send position now because location is not required")
                else -> handleNeedToSendLocationCase(context)
            }
        })
    }

    private fun handleNeedToSendLocationCase(context: Context) {
        // The preference holds a DateTime string; when it is absent both values are null, which
        // forces a send.
        val timeOfUserPositionSubmission = app.getAppPref(R.string.preferences_last_user_position_key)?.let { DateTime(it) }
        val timeDiffSinceLastUserPositionSubmission = timeOfUserPositionSubmission?.let { DateTime.now().millis - it.millis }
        // Example: a submission 30 000 ms ago is below 50 000 and is skipped, while one 60 000 ms
        // ago is sent.
        if (timeDiffSinceLastUserPositionSubmission == null || timeDiffSinceLastUserPositionSubmission >= MINIMAL_TIME_DIFF) {
            logd("job/SendUserPosition: onReceive: last submission=$timeOfUserPositionSubmission ($timeDiffSinceLastUserPositionSubmission ms ago >= minTimeDiff=$MINIMAL_TIME_DIFF ms)")

            // The do/while(false) block lets the permission check break out and skip everything
            // below it.
            do {
                val hasFineLocationPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                if (!hasFineLocationPermission) {
                    logi("job/SendUserPosition: onReceive: app doesn't have permission to access fine location")
                    break
                }

                // Starts the settings check and continuous updates without waiting; the one-shot
                // read below does not depend on it.
                createLocationRequestAndSendLocation(context)

                // A null last location sends nothing and leaves the timestamp unchanged. The
                // timestamp is rewritten only after the server call succeeds, so failed sends do
                // not reset the 50-second limit.
                app.locationClient.lastLocation.addOnSuccessListener { location ->
                    if (location != null) {
                        try {
                            logd("job/SendUserPosition: got location: lat=${location.latitude} lng=${location.longitude} alt=${location.altitude} accuracy=${location.accuracy}")
                            AppComponent.factory.dataRepository.sendUserLocation(location.latitude, location.longitude)
                                .subscribeSafe({
                                    app.setAppPref(R.string.preferences_last_user_position_key, DateTime.now().toString())
                                    logd("job/SendUserPosition: onReceive: User position reported and recorded as of ${LocalDateTime.now()}")
                                })
                        } catch (t: Throwable) {
                            logw(t)
                        }
                    }
                }
                // Each listener is attached to the task returned by a separate getLastLocation()
                // call.
                app.locationClient.lastLocation.addOnFailureListener { exception ->
                    logw("job/SendUserPosition: failure to get location from the system: $exception")
                }
                app.locationClient.lastLocation.addOnCanceledListener {
                    logw("job/SendUserPosition: location request was cancelled")
                }
            } while (false)
        } else {
            logd("job/SendUserPosition: onReceive: previous position sent $timeDiffSinceLastUserPositionSubmission ms ago, which is less than $MINIMAL_TIME_DIFF - skipping")
        }
    }

    /**
     * Validates App's location request against the device settings before subscribing; the result
     * arrives asynchronously through the task listeners.
     */
    fun createLocationRequestAndSendLocation(context: Context) {
        if (!isSubscribedOnLocationUpdate) {
            app.locationRequest.let { locationRequest ->
                val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
                val client = LocationServices.getSettingsClient(context)
                val task = client.checkLocationSettings(builder.build())
                task.addOnSuccessListener { locationSettingsResponse ->
                    isSubscribedOnLocationUpdate = true
                    onNewLocationSubscription(locationSettingsResponse)
                }
                // On failure the flag is cleared and any active updates are removed, so a later
                // call retries the check; resolvable failures are only logged.
                task.addOnFailureListener { exception ->
                    isSubscribedOnLocationUpdate = false
                    stopLocationSubscription()

                    if (exception is ResolvableApiException) {
                        try {
                            logw("job/SendUserPosition: createLocationRequest: potentially resolvable failure: ${exception.status}")
                        } catch (sendEx: IntentSender.SendIntentException) {
                            logw("job/SendUserPosition: createLocationRequest: location request not resolved: ${sendEx.message}")
                        }
                    }
                }
            }
        }
    }

    /**
     * Counterpart of onNewLocationSubscription: detaches App's shared listener and clears the
     * stored settings response.
     */
    fun stopLocationSubscription() {
        app.locationClient.removeLocationUpdates(app.locationListener)
        app.locationSettingsResponse = null
        logi("job/SendUserPosition: stopLocationSubscription: app no longer actively monitors device's location")
    }

    /**
     * Stores the settings response, then requests updates delivered on the current thread's
     * looper; the !! throws if this thread has none. A SecurityException, raised when location
     * permission is missing, is logged instead of propagating.
     */
    fun onNewLocationSubscription(locSettingsResponse: LocationSettingsResponse) {
        app.locationSettingsResponse = locSettingsResponse

        try {
            app.locationClient.requestLocationUpdates(
                    app.locationRequest,
                    app.locationListener,
                    Looper.myLooper()!!)

            logi("job/SendUserPosition: onNewLocationSubscription: app started to actively monitor device's location")
        } catch (se: SecurityException) {
            loge("job/SendUserPosition: onNewLocationSubscription: SecurityException=$se")
        }
    }
}
