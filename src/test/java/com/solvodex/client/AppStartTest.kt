package com.solvodex.client

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import com.solvodex.backend.BackendServer
import com.solvodex.client.jobs.SendUserPositionReceiver
import com.solvodex.client.v2.di.AppComponent
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The Application as the manifest declares it, with every step of App.onCreate run, against the
 * backend replacement on the port the resources name.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    /**
     * Robolectric creates this Application from the manifest before each test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as App

    @Test
    fun onCreateBuildsTheGraphThatServesTheBackend() {
        // onCreate has to leave the singleton pointing at this very instance.
        assertSame(app, App.instance)
        val factory = AppComponent.factory
        // a restricted session started by the backend replacement through the built graph
        assertTrue(factory.authRepository.checkUser(null).blockingGet())
        assertTrue(factory.authRepository.isLoggedIn())
        // The chat channel must already exist once onCreate returns.
        assertNotNull(app.getSystemService(NotificationManager::class.java)
            .getNotificationChannel("com.solvodex.client.chatNotificationChannel"))
    }

    @Test
    fun schedulingReportsSetsARepeatingAlarmForTheReceiver() {
        AppComponent.factory.dataRepository.scheduleUserPositionUpdates()
        val alarm = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).peekNextScheduledAlarm()
        assertNotNull(alarm)
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm!!.type)
        // 300 000 ms: reports every 5 minutes on the elapsed clock, waking the device.
        assertEquals(300_000L, alarm.interval)
        val intent = shadowOf(alarm.operation).savedIntent
        assertEquals(SendUserPositionReceiver::class.java.name, intent.component?.className)
    }

    companion object {
        private var backend: BackendServer? = null

        /**
         * Started before any test, so the app's first request finds the backend on the port its
         * resources name.
         */
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            // the port of res/values/network.xml
            backend = BackendServer.start(BackendServer.DEFAULT_PORT)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            backend?.stop()
        }
    }
}
