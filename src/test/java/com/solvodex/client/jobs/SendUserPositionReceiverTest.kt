/*
 * Drives the position-report receiver end to end against a local backend started once for the
 * whole class. Before each test, the Joda clock is fixed, Anna signs in with the magic code taken
 * from the backend's outbox, data is synced, fine location is granted and a GPS fix is planted.
 * The receiver's result is read back from the app preference holding the last submission time,
 * which is polled while the main looper runs. tearDown restores the system clock.
 */
package com.solvodex.client.jobs

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.solvodex.backend.BackendServer
import com.solvodex.client.App
import com.solvodex.client.R
import com.solvodex.client.v2.di.AppComponent
import org.joda.time.DateTime
import org.joda.time.DateTimeUtils
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The alarm's receiver for a signed-in traveller during a tour that requires position sharing,
 * with the device's position set on the platform LocationManager.
 */
@RunWith(RobolectricTestRunner::class)
class SendUserPositionReceiverTest {

    private val app get() = RuntimeEnvironment.getApplication() as App

    @Before
    fun setUp() {
        // inside the tracking window of tour 1 (Anna travels, sharing required)
        DateTimeUtils.setCurrentMillisFixed(DateTime.parse("2027-04-10T12:00:00Z").millis)
        val factory = AppComponent.factory
        factory.authRepository.sendMagicLink("anna@example.com").blockingAwait()
        // The outbox's newest entry is the e-mail just requested; the code is everything after
        // magic_code= in it.
        val code = backend!!.outbox().last().substringAfter("magic_code=")
        factory.authRepository.signInWithMagicCode(code).blockingAwait()
        // Sync fills the local cache after sign-in; AuthRepository reads location-required from
        // the tours in that cache.
        factory.syncRepository.syncData().blockingAwait()

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 38.7876
            longitude = -9.3905
            // The fix carries the real wall-clock time, because System.currentTimeMillis is not
            // affected by DateTimeUtils fixing the Joda clock.
            time = System.currentTimeMillis()
        })
    }

    @After
    fun tearDown() {
        DateTimeUtils.setCurrentMillisSystem()
    }

    @Test
    fun reportsThePositionAndRecordsWhen() {
        SendUserPositionReceiver().onReceive(app, Intent(app, SendUserPositionReceiver::class.java))
        val sentAt = awaitLastSubmission()
        // Passes only if the stored value parses to the fixed instant, since DateTime.now reads
        // the fixed Joda clock.
        assertEquals(DateTime.now().millis, DateTime(sentAt).millis)
    }

    @Test
    fun sendsNothingWhenSharingIsOffInTheApp() {
        // With the in-app switch off, the preference must stay unset through the whole five-second
        // poll.
        AppComponent.factory.permissionsStorage.isLocationEnabled = false
        SendUserPositionReceiver().onReceive(app, Intent(app, SendUserPositionReceiver::class.java))
        assertNull(awaitLastSubmission())
    }

    /** The receiver's work hops between Rx threads and main-thread tasks: run both for a while. */
    private fun awaitLastSubmission(): String? {
        // Gives the receiver up to 5 s. Each round drains the queued main-looper tasks, checks the
        // preference, then sleeps 50 ms so background threads can progress.
        val end = System.currentTimeMillis() + 5000
        do {
            shadowOf(Looper.getMainLooper()).idle()
            app.getAppPref(R.string.preferences_last_user_position_key)?.let { return it }
            Thread.sleep(50)
        } while (System.currentTimeMillis() < end)
        // Null after the deadline means no submission was recorded.
        return null
    }

    companion object {
        /**
         * Shared by both tests: it is started before the first test and stopped after the last.
         */
        private var backend: BackendServer? = null

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend = BackendServer.start(BackendServer.DEFAULT_PORT)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            backend?.stop()
        }
    }
}
