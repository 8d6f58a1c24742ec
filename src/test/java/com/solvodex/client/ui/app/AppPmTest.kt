/*
 * Drives AppPm, taken from a fresh AppActivity, through its rxpm lifecycle and one launch action,
 * then checks the single navigation message it emits for each kind of launch. firstScreen writes
 * the auth state to the shared factory before the model exists. It subscribes to
 * navigationMessagesCommand before any lifecycle call, then pumps the main looper until a message
 * arrives or ten seconds pass. The last test signs in against a BackendServer and syncs. It then
 * creates the model and polls until every tour image is in Glide's cache and every server-hosted
 * document has a local file.
 */
package com.solvodex.client.ui.app

import android.os.Looper
import com.bumptech.glide.Glide
import com.solvodex.backend.BackendServer
import com.solvodex.client.AppScreen
import com.solvodex.client.navigation.base.NavigationMessage
import com.solvodex.client.push.PushDestination
import com.solvodex.client.ui.auth.verification.AuthVerificationScreenContract
import com.solvodex.client.ui.home.HomeFlowContract.InputData
import com.solvodex.client.ui.home.HomeFlowContract.Tab
import com.solvodex.client.ui.top_flow.TopFlowContract
import com.solvodex.client.v2.di.AppComponent
import com.solvodex.client.v2.domain.model.BranchStartup
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import me.dmdev.rxpm.PresentationModel.Lifecycle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The first screen AppPm opens (after the cold start from the bundled snapshot) for each way the
 * app is launched, signed in or not.
 */
@RunWith(RobolectricTestRunner::class)
class AppPmTest {

    // the model as the activity provides it
    private fun appPm() = AppActivity().providePresentationModel()

    /**
     * Returns the one message a launch produces. messages.single() throws if none arrived within
     * the wait or if more than one did, so each test also asserts that the launch routes in
     * exactly one step.
     */
    private fun firstScreen(signedIn: Boolean, launch: AppPm.() -> Unit): NavigationMessage {
        val factory = AppComponent.factory
        // Written before appPm() builds the model, so the launch sees it. A null token gives the
        // signed-out case, and the restricted flag is cleared so it never decides the route.
        factory.authStorage.accessToken = if (signedIn) "token" else null
        factory.authStorage.isRestrictedLogin = false
        val pm = appPm()
        val messages = mutableListOf<NavigationMessage>()
        // Subscribed before CREATED, so a message emitted during lifecycle dispatch or the launch
        // itself is still collected.
        pm.navigationMessagesCommand.observable.subscribe { messages += it }
        // CREATED and then BINDED, the order rxpm's lifecycle follows. The launch action is sent
        // only once the model is bound.
        pm.dispatchLifecycle(Lifecycle.CREATED)
        pm.dispatchLifecycle(Lifecycle.BINDED)
        pm.launch()
        // Each pass runs queued main-looper tasks, then sleeps so work on background schedulers
        // can post its result. The loop stops at the first message or after ten seconds.
        val end = System.currentTimeMillis() + 10_000
        while (messages.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // Ends the model's lifecycle before the next test builds another one on the same factory.
        pm.dispatchLifecycle(Lifecycle.DESTROYED)
        return messages.single()
    }

    @Test
    fun aPlainLaunchSignsInFirstWithoutASession() {
        // Signed out, a plain launch goes to the top flow, which wraps home's default input on the
        // My Trips tab.
        val message = firstScreen(signedIn = false) { regularAuthAction.consumer.accept(Unit) }
        val home = InputData.Default(Tab.MY_TRIPS, false)
        assertEquals(NavigationMessage.NewRoot(AppScreen.TopFlow(TopFlowContract.InputData(home))), message)
    }

    @Test
    fun aTappedThreadNotificationOpensThatThread() {
        // With a session, a thread push goes straight to home on the assistant tab, carrying
        // thread id 7 and its title through unchanged.
        val message = firstScreen(signedIn = true) { pushAuthAction.consumer.accept(PushDestination.Thread(7, "Day 2")) }
        val home = InputData.Thread(Tab.ASSISTANT, false, 7, "Day 2")
        assertEquals(NavigationMessage.NewRoot(AppScreen.HomeFlow(home)), message)
    }

    @Test
    fun aLinkWithACodeVerifiesItBeforeItsDestination() {
        // A link that carries an auth code is routed to verification first. The verification input
        // holds the code and the home input to open afterwards, here My Trips for tour 1.
        val message = firstScreen(signedIn = true) {
            magicAuthAction.consumer.accept(BranchStartup.MyTrips(authCode = "ABC123", tourId = 1))
        }
        val home = InputData.MyTrips(Tab.MY_TRIPS, false, 1)
        val input = AuthVerificationScreenContract.InputData(null, "ABC123", home)
        assertEquals(NavigationMessage.NewRoot(AppScreen.AuthVerification(input)), message)
    }

    @Test
    fun theToursImagesAndDocumentsAreKeptOnTheDevice() {
        // Uses DEFAULT_PORT, the port the app graph talks to. It is stopped in finally, so a
        // failed wait does not leave the port bound for later tests.
        val server = BackendServer.start(BackendServer.DEFAULT_PORT)
        try {
            val factory = AppComponent.factory
            // Signs in as a user would: the server's outbox holds the sent mail, and its text
            // after magic_code= is taken as the code.
            factory.authRepository.sendMagicLink("anna@example.com").blockingAwait()
            factory.authRepository.signInWithMagicCode(server.outbox().last().substringAfter("magic_code=")).blockingAwait()
            // Sync completes before the model is created. The model is only CREATED, never bound,
            // and the loop below checks that the files still end up on the device.
            factory.syncRepository.syncData().blockingAwait()
            val pm = appPm().apply { dispatchLifecycle(Lifecycle.CREATED) }

            // Takes the first emission with a non-empty item list and maps each item's image
            // through the image mapper to the URL that Glide loads.
            val images = factory.dataRepository.observeTourDownloadImages().filter { it.content?.items?.isNotEmpty() == true }.blockingFirst().content!!
            val imageUrls = images.items.map { factory.imageMapper.map(images.images, it.image) }
            // the replacement's files; a web page elsewhere can't be had here
            val documentUrls = factory.dataRepository.observeDocumentsToDownload().filter { it.content?.isNotEmpty() == true }.blockingFirst().content!!
                .map { it.url }.filter { it.startsWith(server.rootUrl()) }
            val context = RuntimeEnvironment.getApplication()
            // True only if Glide already holds the URL. onlyRetrieveFromCache makes a miss fail,
            // and onErrorReturnItem turns that failure into false. It runs on io because
            // submit().get() blocks, which Glide refuses on the main thread.
            fun cached(url: String) = Single.fromCallable { Glide.with(context).downloadOnly().load(url).onlyRetrieveFromCache(true).submit().get() }
                .subscribeOn(Schedulers.io()).map { true }.onErrorReturnItem(false).blockingGet()
            val end = System.currentTimeMillis() + 30_000
            // Polls every 200 ms until every document has a local file and every image is cached.
            // After 30 s, check throws with the list of URLs still missing.
            while (!(documentUrls.all { factory.fileRepository.getLocalFile(it) != null } && imageUrls.all(::cached))) {
                check(System.currentTimeMillis() < end) { "Not on the device: ${documentUrls.filter { factory.fileRepository.getLocalFile(it) == null } + imageUrls.filterNot(::cached)}" }
                Thread.sleep(200)
            }
            // first() also requires at least one server-hosted document, and that document must
            // have content, not just exist as a file.
            assertTrue(factory.fileRepository.getLocalFile(documentUrls.first())!!.readText().isNotEmpty())
            pm.dispatchLifecycle(Lifecycle.DESTROYED)
        } finally {
            server.stop()
        }
    }
}
