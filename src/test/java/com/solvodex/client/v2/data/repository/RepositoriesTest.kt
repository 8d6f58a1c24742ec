/*
 * Runs the repositories of AppComponent.factory against the backend replacement, which is started
 * fresh for each test. Most tests sign in through signIn, which reads the magic code from the
 * server's outbox, and then sync before they read trip data, because the models are read from what
 * the sync stored. firstContent waits for the first settled Data and fails if it has no content.
 * syncStorage and factory are read again on each access, so the assertions see the current stored
 * state.
 */
package com.solvodex.client.v2.data.repository

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.os.Looper
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.solvodex.backend.BackendServer
import com.solvodex.client.AppScreen
import com.solvodex.client.R
import com.solvodex.client.base.Data
import com.solvodex.client.ui.home.HomeFlowContract
import com.solvodex.client.ui.my_trips.trips.TripsScreen
import com.solvodex.client.ui.my_trips.trips.TripsScreenContract
import com.solvodex.client.ui.waitFor
import com.solvodex.client.v2.UrlResolver
import com.solvodex.client.v2.data.storage.SyncStorageImpl
import com.solvodex.client.v2.di.AppComponent
import com.solvodex.client.v2.domain.model.BookingCreate
import com.solvodex.client.v2.domain.model.BookingSearch
import com.solvodex.client.v2.domain.model.BranchStartup
import com.solvodex.client.v2.toScreen
import com.solvodex.client.v2.domain.model.TrackEvent
import com.solvodex.client.v2.domain.model.enum_.EventEnum
import com.solvodex.client.v2.domain.model.response.UserUpdateDetailsResult
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.joda.time.DateTime
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The repositories of the graph App builds, against the backend replacement on the ports the
 * resources name.
 */
@RunWith(RobolectricTestRunner::class)
class RepositoriesTest {

    private lateinit var server: BackendServer
    /**
     * AppComponent.factory is read on every access instead of being kept in a field.
     */
    private val factory get() = AppComponent.factory
    /**
     * Every access builds a new SyncStorageImpl over the Robolectric application, so each read
     * sees the values the app stored.
     */
    private val syncStorage get() = SyncStorageImpl(RuntimeEnvironment.getApplication())

    @Before
    fun setUp() {
        server = BackendServer.start(BackendServer.DEFAULT_PORT)
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /**
     * The code exists only after the link is sent. It is taken from the last message in the
     * outbox, from after "magic_code=" to the end of that message.
     */
    private fun signIn(email: String) {
        factory.authRepository.sendMagicLink(email).blockingAwait()
        val code = server.outbox().last().substringAfter("magic_code=")
        factory.authRepository.signInWithMagicCode(code).blockingAwait()
    }

    /**
     * Loading emissions are skipped. After 20 seconds the wait fails with a timeout, and a settled
     * emission without content fails with its error as the cause.
     */
    private fun <T> Observable<Data<T>>.firstContent(): T =
        filter { !it.loading }.timeout(20, TimeUnit.SECONDS).blockingFirst().let {
            it.content ?: throw AssertionError("no content", it.error)
        }

    /**
     * Runs the action on the io scheduler and blocks until it returns. This keeps Glide's blocking
     * get off the test's main thread.
     */
    private fun <T> onIo(action: () -> T): T = Single.fromCallable(action).subscribeOn(io.reactivex.schedulers.Schedulers.io()).blockingGet()

    @Test
    fun coldStartLoadsTheBundledSnapshot() {
        // After a cold start, the stored sync version equals the version of the bundled snapshot.
        factory.coldStartRepository.doColdStart().blockingAwait()

        assertEquals(syncStorage.snapshotVersion, syncStorage.syncVersion)
        // doFinally reports the end just after completion.
        factory.coldStartRepository.observeColdStartProgress().filter { it.value == false }.timeout(5, TimeUnit.SECONDS).blockingFirst()
    }

    @Test
    fun signInByMagicCodeStoresTheSession() {
        signIn("anna@example.com")

        val authStorage = factory.authStorage
        assertNotNull(authStorage.accessToken)
        // The backend replacement gives this account user id 1.
        assertEquals(1, authStorage.userId)
        assertEquals("anna@example.com", authStorage.userEmail)
        assertFalse(authStorage.isRestrictedLogin)
        assertTrue(factory.authRepository.isLoggedIn())

        // Syncs first, so logout has user sync state to clear. After logout the user id is 0, the
        // user sync version is 0 and the synced flag is false.
        factory.syncRepository.syncData().blockingAwait()
        factory.authRepository.logout().blockingAwait()
        assertFalse(factory.authRepository.isLoggedIn())
        assertEquals(0, authStorage.userId)
        assertEquals(0L, syncStorage.userSyncVersion)
        assertFalse(syncStorage.isUserDataSynced)
    }

    @Test
    fun syncFillsTheDatabaseForTripsExploreAndSearch() {
        // Order matters: the cold start loads the snapshot, signing in gives a session, and the
        // sync then adds the user's tours.
        factory.coldStartRepository.doColdStart().blockingAwait()
        signIn("anna@example.com")
        factory.syncRepository.syncData().blockingAwait()

        val trips = factory.dataRepository.observeTripsModel().firstContent()
        assertEquals(listOf(1), trips.tours.map { it.tourId })
        val explore = factory.dataRepository.observeExploreModel().firstContent()
        assertEquals(listOf("Walking", "Food and wine"), explore.tripTypes.map { it.name })
        assertTrue(explore.regions.flatMap { it.itineraries }.any { it.name == "Portugal on foot" })

        // Search returns only the itinerary whose name matches.
        val found = factory.dataRepository.search("Portugal").firstContent()
        assertEquals(listOf("Portugal on foot"), found.map { it.name })

        // Anna's April tour asks for her position; the flag follows the tours in the database.
        waitFor { factory.authRepository.isLocationRequired() }
    }

    @Test
    fun pollingGoesOnAfterARefusedRequest() {
        val sync = factory.syncRepository
        // Only the polling's ticks run on a test clock.
        val clock = TestScheduler()
        // The handler is in force while pollData() builds and subscribes its chain, so its timer
        // takes the test clock. Clearing it right after lets other computation work use the real
        // scheduler.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        val polling = sync.pollData().test()
        RxJavaPlugins.setComputationSchedulerHandler(null)

        // Signed out, the first tick's request is refused; signed in, the next tick syncs.
        clock.triggerActions()
        // Waits until the first tick has been handled and logged under the "Sync" tag.
        waitFor { ShadowLog.getLogsForTag("Sync").any { it.msg.startsWith("pollData") } }
        signIn("anna@example.com")
        // Advancing the clock by 15 seconds brings the next tick, which now runs with a session.
        clock.advanceTimeBy(15, TimeUnit.SECONDS)
        waitFor { syncStorage.isUserDataSynced }
        polling.dispose()
    }

    @Test
    fun bookingReferenceIsFoundAndAdded() {
        signIn("anna@example.com")
        factory.syncRepository.syncData().blockingAwait()

        // The reference is found, and saving it must not give an Error. Saving adds tour 2 next to
        // tour 1 on the trips screen.
        val search = factory.dataRepository.searchBooking("TM-HL-0605").firstContent()
        assertTrue(search is BookingSearch.Found)
        val created = factory.dataRepository.saveBookingRef(902, 2).blockingGet()
        assertFalse(created is BookingCreate.Error)

        val trips = factory.dataRepository.observeTripsModel().firstContent()
        assertEquals(listOf(1, 2), trips.tours.map { it.tourId }.sorted())
    }

    @Test
    fun selectionAndPreTripCheckReachTheServer() {
        signIn("anna@example.com")
        factory.syncRepository.syncData().blockingAwait()
        val item = factory.dataRepository.observePreTripType(1, 1).firstContent().first()

        // Selects activity 32 in slot 21 of tour 1, then toggles the check state of the pre-trip
        // item read above.
        factory.dataRepository.selectTourActivity(1, 21, 32).blockingAwait()
        factory.dataRepository.checkTourPreTripItem(1, item).blockingAwait()

        // The server's answers come back with the next sync of the tour.
        syncStorage.isUserDataSynced = false
        factory.syncRepository.syncData().blockingAwait()
        val slot = factory.dataRepository.observeTourModel(1).firstContent()
            .tour.tourDays!!.flatMap { it.tourTimeSlots.orEmpty() }.first { it.tourTimeSlotId == 21 }
        // Only activity 32 is selected in slot 21 after the sync.
        assertEquals(listOf(32), slot.activities!!.filter { it.isSelected }.map { it.tourActivityId })
        val checked = factory.dataRepository.observePreTripType(1, 1).firstContent().first { it.tourPreTripItemId == item.tourPreTripItemId }
        // The check state is flipped compared with the item read before the call.
        assertEquals(!item.isChecked, checked.isChecked)
    }

    @Test
    fun sendUserLocationReportsAndAFailureIsNoSuccess() {
        signIn("anna@example.com")
        factory.syncRepository.syncData().blockingAwait()

        // The backend replacement answers "ok".
        assertEquals("ok", factory.dataRepository.sendUserLocation(38.79, -9.39).blockingGet())
        // the tour's participants see it
        val participants = factory.dataRepository.observeTourParticipants(1).map { it.content.orEmpty() }.filter { it.isNotEmpty() }
            .timeout(20, TimeUnit.SECONDS).blockingFirst().map { it.tourParticipantUser }
        // The longitude stored for user 1 is the -9.39 just sent.
        assertEquals(-9.39, participants.single { it.tourParticipantUserId == 1 }.latestPosition!!.longitude, 0.0)
        // With the server stopped, the next upload fails, and runCatching captures the exception
        // thrown by blockingGet.
        server.stop()
        assertTrue(runCatching { factory.dataRepository.sendUserLocation(38.79, -9.39).blockingGet() }.isFailure)
    }

    @Test
    fun aProfileIsSavedOnlyAsTheServerAcceptsIt() {
        signIn("anna@example.com")
        val user = factory.dataRepository.observeUser().firstContent()

        // A first name containing a digit is rejected with a non-empty message, while a plain name
        // is accepted.
        val rejected = factory.dataRepository.saveUser(user.copy(firstName = "Ann4")).blockingGet()
        assertTrue((rejected as UserUpdateDetailsResult.Error).message!!.isNotEmpty())
        assertTrue(factory.dataRepository.saveUser(user.copy(firstName = "Annika")).blockingGet() is UserUpdateDetailsResult.Success)
    }

    @Test
    fun aThreadReadIsMarkedReadOnTheChatAndTheBackend() {
        signIn("anna@example.com")
        val twist = factory.twistRepository
        // Each call polls again and takes the first settled result.
        val unread = { twist.pollUnreadThreads().filter { !it.loading }.timeout(20, TimeUnit.SECONDS).blockingFirst().content!! }
        assertTrue(unread().any { it.threadId == 1101 })

        // The Twist call, then the operator's backend over https (BackendHost).
        twist.markThreadAsRead(1101, twist.observeTwistComments(1101).firstContent().maxOf { it.objIndex }).blockingAwait()
        // Once the thread is marked read up to its highest comment index, it is no longer listed
        // as unread.
        assertFalse(unread().any { it.threadId == 1101 })
    }

    @Test
    fun analyticsEventsAreUploadedOnce() {
        signIn("anna@example.com")
        repeat(3) {
            factory.analyticsRepository.track(TrackEvent(EventEnum.SCREEN_OPENED, "Explore", null, DateTime.now(), null, null, null, null, null))
                .blockingAwait()
        }

        // Uploading twice must not resend: the server holds exactly the three tracked events.
        repeat(2) { factory.analyticsInteractor.uploadEvents().blockingAwait() }

        assertEquals(3, server.analyticsEvents().count { it.get("screen")?.asString == "Explore" })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aTourImagesAreStoredOnTheDeviceAndShownFromThere() {
        signIn("anna@example.com")
        factory.syncRepository.syncData().blockingAwait()
        // Waits until the model lists images, then downloads them.
        val model = factory.dataRepository.observeTourDownloadImages().map { it.content!! }.filter { it.items.isNotEmpty() }
            .timeout(20, TimeUnit.SECONDS).blockingFirst()
        factory.imageRepository.downloadImages(model).blockingAwait()

        val colours = model.items.map {
            val url = factory.imageMapper.map(model.images, it.image)
            // onlyRetrieveFromCache makes the load fail unless the image is already in Glide's
            // cache. Each colour is the top-left pixel of the decoded file.
            val file = onIo { Glide.with(RuntimeEnvironment.getApplication()).downloadOnly().load(url).onlyRetrieveFromCache(true).submit().get() }
            file.readBytes().let { png -> BitmapFactory.decodeByteArray(png, 0, png.size).getPixel(0, 0) }
        }
        // The images must differ in colour, so finding the first one's colour on screen identifies
        // that image.
        assertTrue(colours.distinct().size > 1)

        // the tour's cover on Anna's trips screen
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).apply { get().setTheme(R.style.UiKit_AppTheme) }.setup().get()
        // Shows the trips screen with no input in a themed activity.
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, TripsScreen.newInstance(TripsScreenContract.InputData(null))).commitNow()
        val decor = activity.window.decorView
        val screen = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        // Lets the main looper run for 100 ms, draws the window, and returns the colour at the
        // centre of the cover view. It returns 0 while that view does not exist yet.
        fun shownColour(): Int {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
            decor.draw(Canvas(screen))
            val view = activity.findViewById<ImageView>(R.id.imageView) ?: return 0
            val at = IntArray(2).also { view.getLocationInWindow(it) }
            return screen.getPixel(at[0] + view.width / 2, at[1] + view.height / 2)
        }
        // Polls for up to 15 seconds until the cover shows the first image's colour.
        val end = System.currentTimeMillis() + 15_000
        while (shownColour() != colours.first() && System.currentTimeMillis() < end) Thread.sleep(50)
        // The screenshot is written under target/screenshots before the final assertion, so it is
        // kept even when that assertion fails.
        File("target/screenshots/trips-cover.png").absoluteFile.apply { parentFile!!.mkdirs() }.outputStream()
            .use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertEquals(colours.first(), shownColour())
    }

    @Test
    fun aDocumentIsDownloadedOnceAndThenOpenedFromTheDevice() {
        val url = server.rootUrl() + "files/hotel-vouchers.txt"
        val file = factory.fileRepository.downloadFile(url).blockingGet()
        assertTrue(file.readText().startsWith("Hotel vouchers"))
        // The server is stopped, so the second request can only be served from the file on the
        // device, which is the same file.
        server.stop()

        assertEquals(file, factory.fileRepository.downloadFile(url).blockingGet())
        // A downloaded URL resolves to File and opens as an external file, and a .mp4 link
        // resolves to Media. With the third argument true, even the downloaded URL resolves to
        // Web, as does an ordinary page.
        val resolved = factory.urlResolver.resolve(url, null, false)
        assertTrue(resolved is UrlResolver.Resolved.File)
        assertTrue(resolved.toScreen() is AppScreen.ExternalFile)
        assertTrue(factory.urlResolver.resolve("https://cdn.example/clip.mp4", null, false) is UrlResolver.Resolved.Media)
        assertTrue(factory.urlResolver.resolve(url, null, true) is UrlResolver.Resolved.Web)
        assertTrue(factory.urlResolver.resolve("https://example.com/page", null, false) is UrlResolver.Resolved.Web)
    }

    @Test
    fun deepLinksAndHomeTabsAreRead() {
        val branch = factory.branchRepository
        // A tour link with tour_id and magic_code gives TourDetails, and without tour_id it gives
        // MyTrips with the code. A "magic_auth" type gives the legacy MagicAuth, and a "regular"
        // type gives null.
        assertEquals(
            BranchStartup.TourDetails("m1", 5, null, null, null, null, null),
            branch.parse(JSONObject("""{"activity": "tour", "tour_id": 5, "magic_code": "m1", "code": "c1"}"""))
        )
        assertEquals(BranchStartup.MyTrips("c1", null), branch.parse(JSONObject("""{"activity": "tour", "code": "c1"}""")))
        assertEquals(
            BranchStartup.Legacy.MagicAuth("c2"),
            branch.parse(JSONObject("""{"type": "magic_auth", "code": "c2"}"""))
        )
        assertEquals(null, branch.parse(JSONObject("""{"type": "regular", "code": "c3"}""")))

        // The home tabs are returned in this fixed order.
        assertEquals(
            listOf(HomeFlowContract.Tab.EXPLORE, HomeFlowContract.Tab.MY_TRIPS, HomeFlowContract.Tab.ASSISTANT, HomeFlowContract.Tab.PROFILE),
            factory.homeTabsRepository.getSupportedTabs()
        )
    }
}
