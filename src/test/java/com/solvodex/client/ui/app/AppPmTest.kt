package com.solvodex.client.ui.app

import android.os.Looper
import com.solvodex.client.AppScreen
import com.solvodex.client.navigation.base.NavigationMessage
import com.solvodex.client.push.PushDestination
import com.solvodex.client.ui.auth.verification.AuthVerificationScreenContract
import com.solvodex.client.ui.home.HomeFlowContract.InputData
import com.solvodex.client.ui.home.HomeFlowContract.Tab
import com.solvodex.client.ui.top_flow.TopFlowContract
import com.solvodex.client.v2.di.AppComponent
import com.solvodex.client.v2.domain.model.BranchStartup
import me.dmdev.rxpm.PresentationModel.Lifecycle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The first screen AppPm opens (after the cold start from the bundled snapshot) for each way the
 * app is launched, signed in or not.
 */
@RunWith(RobolectricTestRunner::class)
class AppPmTest {

    private fun firstScreen(signedIn: Boolean, launch: AppPm.() -> Unit): NavigationMessage {
        val factory = AppComponent.factory
        factory.authStorage.accessToken = if (signedIn) "token" else null
        factory.authStorage.isRestrictedLogin = false
        val pm = with(factory) {
            AppPm(
                featuresRepository = featuresRepository,
                fileRepository = fileRepository,
                navigationHandler = NavigationHandler(),
                twistRepository = twistRepository,
                analyticsInteractor = analyticsInteractor,
                permissionsPreferences = permissionsPreferences,
                permissionsRepository = permissionsRepository,
                imageRepository = imageRepository,
                syncRepository = syncRepository,
                coldStartRepository = coldStartRepository,
                authRepository = authRepository,
                dataRepository = dataRepository,
                services = services
            )
        }
        val messages = mutableListOf<NavigationMessage>()
        pm.navigationMessagesCommand.observable.subscribe { messages += it }
        pm.dispatchLifecycle(Lifecycle.CREATED)
        pm.dispatchLifecycle(Lifecycle.BINDED)
        pm.launch()
        val end = System.currentTimeMillis() + 10_000
        while (messages.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        pm.dispatchLifecycle(Lifecycle.DESTROYED)
        return messages.single()
    }

    @Test
    fun aPlainLaunchSignsInFirstWithoutASession() {
        val message = firstScreen(signedIn = false) { regularAuthAction.consumer.accept(Unit) }
        val home = InputData.Default(Tab.MY_TRIPS, false)
        assertEquals(NavigationMessage.NewRoot(AppScreen.TopFlow(TopFlowContract.InputData(home))), message)
    }

    @Test
    fun aTappedThreadNotificationOpensThatThread() {
        val message = firstScreen(signedIn = true) { pushAuthAction.consumer.accept(PushDestination.Thread(7, "Day 2")) }
        val home = InputData.Thread(Tab.ASSISTANT, false, 7, "Day 2")
        assertEquals(NavigationMessage.NewRoot(AppScreen.HomeFlow(home)), message)
    }

    @Test
    fun aLinkWithACodeVerifiesItBeforeItsDestination() {
        val message = firstScreen(signedIn = true) {
            magicAuthAction.consumer.accept(BranchStartup.MyTrips(authCode = "ABC123", tourId = 1))
        }
        val home = InputData.MyTrips(Tab.MY_TRIPS, false, 1)
        val input = AuthVerificationScreenContract.InputData(null, "ABC123", home)
        assertEquals(NavigationMessage.NewRoot(AppScreen.AuthVerification(input)), message)
    }
}
