/*
 * Starts a new BackendServer for each test, points Branch at it and launches AppActivity with the
 * package's launcher intent, then waits until TopFlow fills the container. The tests drive
 * whatever fragment is current through three helpers that walk its view tree: type fills its
 * single EditText, tap presses the button whose text equals a string resource, and shows looks for
 * a label with a given text. Results are then read either from the screen or from
 * AppComponent.factory's repositories, blocking on their observables with a ten second timeout so
 * that a missing value fails instead of hanging. Branch is dropped before the class runs and after
 * every test.
 */
package com.solvodex.client.ui.top_flow

import android.Manifest
import android.app.AlarmManager
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.solvodex.backend.BackendServer
import com.solvodex.client.App
import com.solvodex.client.R
import com.solvodex.client.ui.app.AppActivity
import com.solvodex.client.ui.auth.verification.AuthVerificationScreen
import com.solvodex.client.ui.dropBranch
import com.solvodex.client.ui.home.HomeFlow
import com.solvodex.client.ui.waitFor
import com.solvodex.client.v2.di.AppComponent
import com.solvodex.client.v2.domain.model.enum_.LocationStatus
import io.branch.referral.Branch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/**
 * A new user's way from the launcher through TopFlow into home, against the backend replacement.
 */
@RunWith(RobolectricTestRunner::class)
class SignInTest {

    private lateinit var server: BackendServer
    private lateinit var activity: AppActivity
    /**
     * Read from Robolectric on each access, so it is always the application of the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as App
    private val factory get() = AppComponent.factory

    @Before
    fun setUp() {
        server = BackendServer.start(BackendServer.DEFAULT_PORT)
        // Sends Branch's requests to the local server's TLS root instead of the real service.
        Branch.setAPIUrl(server.tlsRootUrl())
        // The launcher intent makes the start match a tap on the app icon; setup() takes the
        // activity through create, start and resume.
        activity = Robolectric.buildActivity(AppActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName))
            .setup().get()
        waitFor { screen() is TopFlow }
    }

    @After
    fun tearDown() {
        server.stop()
        // Drops this test's Branch, which is bound to this test's Application, so that the next
        // launch gets a new one.
        dropBranch()
    }

    @Test
    fun aRefusedOrEmptyEmailSaysWhy() {
        // An unknown address gets the server's refusal text, while an empty one is stopped with
        // the app's own message.
        type("nobody@example.com")
        tap(R.string.top_flow_send_code)
        waitFor { shows("No account uses this e-mail.") }
        type("")
        tap(R.string.top_flow_send_code)
        waitFor { shows(activity.getString(R.string.top_flow_email_empty)) }
    }

    @Test
    fun signingInAsksForTheLocationAndReportsTheGrant() {
        type("anna@example.com")
        tap(R.string.top_flow_send_code)
        waitFor { screen() is AuthVerificationScreen }
        // The verification code is taken from the last mail in the server's outbox, after
        // "magic_code=".
        type(server.outbox().last().substringAfter("magic_code="))
        tap(R.string.auth_verification_submit)
        // Waits both for home and for a permission request, since the location prompt follows the
        // switch to home.
        waitFor { screen() is HomeFlow && shadowOf(activity).lastRequestedPermission != null }

        // the first poll stored the tour whole: the snapshot had its activities
        val tour = factory.dataRepository.observeTourModel(1).filter { it.content != null }.timeout(10, TimeUnit.SECONDS).blockingFirst()
        // Flattens days into slots and slots into activities, with orEmpty standing in for null
        // lists. The expected names include the wine tasting twice because two entries in the tour
        // use it.
        val activities = tour.content!!.tour.tourDays!!.flatMap { it.tourTimeSlots.orEmpty() }.flatMap { it.activities.orEmpty() }
        assertEquals(listOf("Sintra palaces walk", "Port wine tasting", "Port wine tasting"), activities.map { it.activity.name })

        val request = shadowOf(activity).lastRequestedPermission
        // Fine and coarse location are requested together, in that order.
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), request.requestedPermissions.toList())
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        // The result array is all zeros, which is PERMISSION_GRANTED for each permission, matching
        // the grant made in the shadow application just before.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size))
        // A scheduled alarm is the sign that the grant has been handled.
        waitFor { shadowOf(app.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm() != null }

        // A blocking sync, so that the participant list read next already holds the status sent
        // after the grant.
        factory.syncRepository.syncData().blockingAwait()
        val anna = factory.dataRepository.observeTourParticipants(1).filter { it.content != null }.timeout(10, TimeUnit.SECONDS).blockingFirst()
            .content!!.single { it.tourParticipantUser.tourParticipantUserId == 1 }
        assertEquals(LocationStatus.ALWAYS_WHILE_IN_USE, anna.tourParticipantUser.locationStatus)
    }

    @Test
    fun continuingWithoutSigningInGivesARestrictedHomeThatExplores() {
        tap(R.string.top_flow_continue)
        waitFor { screen() is HomeFlow }
        // Skipping sign-in must open home in restricted mode.
        assertTrue((screen() as HomeFlow).inputData.isRestricted)
        val explore = factory.dataRepository.observeExploreModel().filter { !it.loading }.timeout(10, TimeUnit.SECONDS).blockingFirst()
        // The error's text is the failure message, so a failed explore load shows why.
        assertNotNull(explore.error?.toString(), explore.content)
    }

    /**
     * The fragment in the container, or null between screens.
     */
    private fun screen() = activity.supportFragmentManager.findFragmentById(R.id.containerView)

    /**
     * Depth first, with each view before its children; a null root gives an empty list.
     */
    private fun views(view: View? = screen()?.view): List<View> =
        listOfNotNull(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } }.orEmpty())

    /**
     * Requires exactly one text field on the current screen, otherwise single throws.
     */
    private fun type(text: String) = views().filterIsInstance<EditText>().single().setText(text)

    private fun tap(textId: Int) = views().filterIsInstance<Button>().single { it.text.toString() == activity.getString(textId) }.performClick()

    /**
     * EditText extends TextView and is excluded, so typed text never counts as shown.
     */
    private fun shows(text: String) = views().any { it is TextView && it !is EditText && it.text.toString() == text }

    companion object {
        /** A Branch that another test class left is bound to that class's Application and answers no later launch. */
        @BeforeClass
        @JvmStatic
        fun dropLeftBranch() = dropBranch()
    }
}
