package com.solvodex.client

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import com.solvodex.backend.BackendServer
import com.solvodex.client.analytics.AnalyticsTracker
import com.solvodex.client.analytics.LoggerAnalyticsTracker
import com.solvodex.client.analytics.ScreenEvent
import com.solvodex.client.analytics.UxCamAnalyticsTracker
import com.solvodex.client.analytics_cp.CpAnalyticsTracker
import com.solvodex.client.components.CPChatClient
import com.solvodex.client.jobs.SendUserPositionReceiver
import com.solvodex.client.v2.di.AppComponent
import com.google.firebase.messaging.FirebaseMessaging
import com.uxcam.UXCam
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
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

    private val app get() = RuntimeEnvironment.getApplication() as App

    @Test
    fun onCreateBuildsTheGraphThatServesTheBackend() {
        assertSame(app, App.instance)
        val factory = AppComponent.factory
        // a restricted session started by the backend replacement through the built graph
        assertTrue(factory.authRepository.checkUser(null).blockingGet())
        assertTrue(factory.authRepository.isLoggedIn())
        assertNotNull(app.getSystemService(NotificationManager::class.java)
            .getNotificationChannel("com.solvodex.client.chatNotificationChannel"))
    }

    @Test
    fun everyTrackerGetsTheEvents() {
        val trackers: List<AnalyticsTracker> = AppComponent.factory.analytics.trackers
        assertEquals(
            listOf(CpAnalyticsTracker::class.java, UxCamAnalyticsTracker::class.java, LoggerAnalyticsTracker::class.java),
            trackers.map { it.javaClass }
        )
        AppComponent.factory.analytics.track(ScreenEvent("AppStartTest"))
        assertTrue(UXCam.loggedEvents().any { it.name == "AppStartTest" })
        assertEquals("AppStartTest", AppComponent.factory.screenInfoHolder.screen)
    }

    @Test
    fun theDeviceTokenReachesTheChatClient() {
        shadowOf(Looper.getMainLooper()).idle()
        val chatClient = checkNotNull(app.chatClient) { "Chat is on in this build" }
        val token = CPChatClient::class.java.getDeclaredField("fcmToken").apply { isAccessible = true }.get(chatClient)
        assertEquals(FirebaseMessaging.getInstance().token.result, token)
    }

    @Test
    fun schedulingReportsSetsARepeatingAlarmForTheReceiver() {
        AppComponent.factory.dataRepository.scheduleUserPositionUpdates()
        val alarm = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).peekNextScheduledAlarm()
        assertNotNull(alarm)
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm!!.type)
        assertEquals(300_000L, alarm.interval)
        val intent = shadowOf(alarm.operation).savedIntent
        assertEquals(SendUserPositionReceiver::class.java.name, intent.component?.className)
    }

    @Test
    fun preferencesRoundTripAndNullRemoves() {
        app.setAppPref(R.string.preferences_last_user_position_key, "2026-12-12T10:00:00.000Z")
        assertEquals("2026-12-12T10:00:00.000Z", app.getAppPref(R.string.preferences_last_user_position_key))
        assertTrue(app.getSharedPreferences("com.solvodex.client.app_preferences", Context.MODE_PRIVATE)
            .contains("last_user_position_submission"))
        app.setAppPref(R.string.preferences_last_user_position_key, null)
        assertNull(app.getAppPref(R.string.preferences_last_user_position_key))
        assertEquals("none", app.getAppPref(R.string.preferences_last_user_position_key, "none"))
    }

    companion object {
        private var backend: BackendServer? = null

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
