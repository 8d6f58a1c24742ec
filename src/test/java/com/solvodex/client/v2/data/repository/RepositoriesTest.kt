package com.solvodex.client.v2.data.repository

import android.app.Application
import com.solvodex.backend.BackendServer
import com.solvodex.client.App
import com.solvodex.client.AppScreen
import com.solvodex.client.analytics.Analytics
import com.solvodex.client.analytics_cp.data.db.CpAnalyticsDatabase
import com.solvodex.client.base.AndroidClipboard
import com.solvodex.client.base.AndroidContextProvider
import com.solvodex.client.base.AndroidLocationStatusProvider
import com.solvodex.client.base.AndroidNetworkStatusProvider
import com.solvodex.client.base.AndroidResources
import com.solvodex.client.base.Data
import com.solvodex.client.base.RuntimeTypeAdapterFactory
import com.solvodex.client.components.TwilioTokenManager
import com.solvodex.client.features.FeaturesRepositoryImpl
import com.solvodex.client.performance.FirebasePerformanceTracker
import com.solvodex.client.performance.PerformanceComponent
import com.solvodex.client.permissions.check.AndroidPermissionPreferences
import com.solvodex.client.ui.home.HomeFlowContract
import com.solvodex.client.v2.LocationTrackingScheduler
import com.solvodex.client.v2.UrlResolver
import com.solvodex.client.v2.data.AndroidFileSystem
import com.solvodex.client.v2.data.db.CuratedDatabase
import com.solvodex.client.v2.data.models.response.BookingResponse
import com.solvodex.client.v2.data.models.response.ClientSyncResponse
import com.solvodex.client.v2.data.network.ClientSyncResponseJsonDeserializer
import com.solvodex.client.v2.data.network.ConfigModel
import com.solvodex.client.v2.data.service.FileSnapshotService
import com.solvodex.client.v2.data.service.SnapshotService
import com.solvodex.client.v2.data.storage.PermissionStorageImpl
import com.solvodex.client.v2.data.storage.SyncStorageImpl
import com.solvodex.client.v2.di.SharedFactory
import com.solvodex.client.v2.domain.model.BookingCreate
import com.solvodex.client.v2.domain.model.BookingSearch
import com.solvodex.client.v2.domain.model.BranchStartup
import com.solvodex.client.v2.toScreen
import com.solvodex.client.v2.domain.model.TrackEvent
import com.solvodex.client.v2.domain.model.enum_.EventEnum
import com.google.gson.GsonBuilder
import io.reactivex.Observable
import io.reactivex.Single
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.concurrent.TimeUnit

/**
 * The repositories as SharedFactory builds them, over a fresh database and the backend
 * replacement running in-process on a free port.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RepositoriesTest {

    private lateinit var server: BackendServer
    private lateinit var factory: SharedFactory
    private lateinit var syncStorage: SyncStorageImpl
    private lateinit var analyticsDatabase: CpAnalyticsDatabase
    private lateinit var database: CuratedDatabase
    private var snapshotLoads = 0

    @Before
    fun setUp() {
        server = BackendServer.start(0)
        // Installed first by App.onCreate; the cold start traces through it.
        PerformanceComponent.factory = PerformanceComponent.Factory(FirebasePerformanceTracker())
        val context = RuntimeEnvironment.getApplication()
        // The Gson setup of App.onCreate.
        val gson = GsonBuilder()
            .registerTypeAdapter(ClientSyncResponse::class.java, ClientSyncResponseJsonDeserializer())
            .registerTypeAdapterFactory(
                RuntimeTypeAdapterFactory.of(BookingResponse::class.java, "status")
                    .registerSubtype(BookingResponse.BookingRefUsed::class.java, "booking_ref_used")
                    .registerSubtype(BookingResponse.AlreadyExist::class.java, "already_exists")
                    .registerSubtype(BookingResponse.Created::class.java, "created")
                    .registerSubtype(BookingResponse.Error::class.java, "error")
            )
            .create()
        val fileSnapshotService = FileSnapshotService(context, gson)
        val countingSnapshotService = object : SnapshotService by fileSnapshotService {
            override fun loadSnapshot(): List<ClientSyncResponse> {
                snapshotLoads++
                return fileSnapshotService.loadSnapshot()
            }
        }
        val contextProvider = AndroidContextProvider(context)
        syncStorage = SyncStorageImpl(context)
        analyticsDatabase = CpAnalyticsDatabase.build(contextProvider)
        database = CuratedDatabase.build(contextProvider)
        factory = SharedFactory(
            FeaturesRepositoryImpl(),
            "explore, my_trips, assistant, profile",
            AndroidClipboard(context),
            object : LocationTrackingScheduler {
                override fun schedule() = Unit
            },
            Analytics(listOf()),
            contextProvider,
            AndroidResources(context),
            database,
            analyticsDatabase,
            AuthStorageImpl(gson, context),
            ChatStorageImpl(context),
            PermissionStorageImpl(context),
            countingSnapshotService,
            syncStorage,
            AndroidFileSystem(context),
            gson,
            AndroidPermissionPreferences(context),
            TwilioTokenManager(App()),
            null,
            AndroidNetworkStatusProvider(context),
            AndroidLocationStatusProvider(context),
            ConfigModel(
                connectTimeout = 10,
                readTimeout = 10,
                writeTimeout = 10,
                backendBaseUrl = server.backendBaseUrl(),
                backendCode = server.operatorCode(),
                backendHost = "127.0.0.1:${BackendServer.DEFAULT_TLS_PORT}",
                twistBackendBaseUrl = server.rootUrl()
            )
        )
    }

    @After
    fun tearDown() {
        server.stop()
    }

    private fun signIn(email: String) {
        factory.authRepository.sendMagicLink(email).blockingAwait()
        val code = server.outbox().last().substringAfter("magic_code=")
        factory.authRepository.signInWithMagicCode(code).blockingAwait()
    }

    private fun <T> Observable<Data<T>>.firstContent(): T =
        filter { !it.loading }.timeout(20, TimeUnit.SECONDS).blockingFirst().let {
            it.content ?: throw AssertionError("no content", it.error)
        }

    private fun <T> onIo(action: () -> T): T = Single.fromCallable(action).subscribeOn(io.reactivex.schedulers.Schedulers.io()).blockingGet()

    @Test
    fun coldStartLoadsTheBundledSnapshotOnce() {
        factory.coldStartRepository.doColdStart().blockingAwait()
        factory.coldStartRepository.doColdStart().blockingAwait()

        assertEquals(1, snapshotLoads)
        assertEquals(syncStorage.snapshotVersion, syncStorage.syncVersion)
        // doFinally reports the end just after completion.
        factory.coldStartRepository.observeColdStartProgress().filter { it.value == false }.timeout(5, TimeUnit.SECONDS).blockingFirst()
    }

    @Test
    fun signInByMagicCodeStoresTheSession() {
        signIn("anna@example.com")

        val authStorage = factory.authStorage
        assertNotNull(authStorage.accessToken)
        assertEquals(1, authStorage.userId)
        assertEquals("anna@example.com", authStorage.userEmail)
        assertFalse(authStorage.isRestrictedLogin)
        assertTrue(factory.authRepository.isLoggedIn())

        factory.syncRepository.syncData().blockingAwait()
        factory.authRepository.logout().blockingAwait()
        assertFalse(factory.authRepository.isLoggedIn())
        assertEquals(0, authStorage.userId)
        assertEquals(0L, syncStorage.userSyncVersion)
        assertFalse(syncStorage.isUserDataSynced)
    }

    @Test
    fun syncFillsTheDatabaseForTripsExploreAndSearch() {
        factory.coldStartRepository.doColdStart().blockingAwait()
        signIn("anna@example.com")
        factory.syncRepository.syncData().blockingAwait()

        val trips = factory.dataRepository.observeTripsModel().firstContent()
        assertEquals(listOf(1), trips.tours.map { it.tourId })
        val explore = factory.dataRepository.observeExploreModel().firstContent()
        assertEquals(listOf("Walking", "Food and wine"), explore.tripTypes.map { it.name })
        assertTrue(explore.regions.flatMap { it.itineraries }.any { it.name == "Portugal on foot" })

        val found = factory.dataRepository.search("Portugal").firstContent()
        assertEquals(listOf("Portugal on foot"), found.map { it.name })

        // Anna's April tour asks for her position; the flag follows the tours in the database.
        val deadline = System.currentTimeMillis() + 10_000
        while (!factory.authRepository.isLocationRequired() && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertTrue(factory.authRepository.isLocationRequired())
    }

    @Test
    fun syncKeepsItsCursorsWhenSavingFails() {
        signIn("anna@example.com")
        database.close()

        assertTrue(runCatching { factory.syncRepository.syncData().blockingAwait() }.isFailure)
        assertEquals(0L, syncStorage.userSyncVersion)
        assertEquals(0L, syncStorage.syncVersion)
        assertFalse(syncStorage.isUserDataSynced)
    }

    @Test
    fun bookingReferenceIsFoundAndAdded() {
        signIn("anna@example.com")
        factory.syncRepository.syncData().blockingAwait()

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

        factory.dataRepository.selectTourActivity(1, 21, 32).blockingAwait()
        factory.dataRepository.checkTourPreTripItem(1, item).blockingAwait()

        // The server's answers come back with the next sync of the tour.
        syncStorage.isUserDataSynced = false
        factory.syncRepository.syncData().blockingAwait()
        val slot = factory.dataRepository.observeTourModel(1).firstContent()
            .tour.tourDays!!.flatMap { it.tourTimeSlots.orEmpty() }.first { it.tourTimeSlotId == 21 }
        assertEquals(listOf(32), slot.activities!!.filter { it.isSelected }.map { it.tourActivityId })
        val checked = factory.dataRepository.observePreTripType(1, 1).firstContent().first { it.tourPreTripItemId == item.tourPreTripItemId }
        assertEquals(!item.isChecked, checked.isChecked)
    }

    @Test
    fun sendUserLocationReportsAndAFailureIsNoSuccess() {
        signIn("anna@example.com")

        assertEquals("ok", factory.dataRepository.sendUserLocation(38.79, -9.39).blockingGet())
        server.stop()
        assertTrue(runCatching { factory.dataRepository.sendUserLocation(38.79, -9.39).blockingGet() }.isFailure)
    }

    @Test
    fun threadCommentsLoadACommentIsSentAndTheThreadMarkedRead() {
        signIn("anna@example.com")
        val twist = factory.twistRepository
        val threadId = 1101

        val before = twist.observeTwistComments(threadId).firstContent()
        twist.sendComment(threadId, "Is breakfast included?").blockingAwait()
        val after = twist.observeTwistComments(threadId).firstContent()
        assertEquals(before.size + 1, after.size)
        assertEquals("Is breakfast included?", after.first().content)

        // The Twist call comes first, then the operator's backend over https.
        twist.markThreadAsRead(threadId, after.first().objIndex).blockingAwait()
        val unread = twist.pollUnreadThreads().filter { !it.loading }.timeout(20, TimeUnit.SECONDS).blockingFirst().content!!
        assertFalse(unread.any { it.threadId == threadId })
    }

    @Test
    fun analyticsEventsAreStoredAndUploaded() {
        signIn("anna@example.com")
        val repository = factory.analyticsRepository
        repeat(3) {
            repository.track(TrackEvent(EventEnum.SCREEN_OPENED, "Explore", null, DateTime.now(), null, null, null, null, null))
                .blockingAwait()
        }

        factory.analyticsInteractor.uploadEvents().blockingAwait()

        assertEquals(3, server.analyticsEvents().size)
        assertTrue(onIo { analyticsDatabase.cpAnalyticsEventDao().getByUserId(1, 10).orEmpty() }.isEmpty())
    }

    @Test
    fun aDocumentIsDownloadedOnceAndThenOpenedFromTheDevice() {
        val url = server.rootUrl() + "files/hotel-vouchers.txt"
        val file = factory.fileRepository.downloadFile(url).blockingGet()
        assertTrue(file.readText().startsWith("Hotel vouchers"))
        server.stop()

        assertEquals(file, factory.fileRepository.downloadFile(url).blockingGet())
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

        assertEquals(
            listOf(HomeFlowContract.Tab.EXPLORE, HomeFlowContract.Tab.MY_TRIPS, HomeFlowContract.Tab.ASSISTANT, HomeFlowContract.Tab.PROFILE),
            factory.homeTabsRepository.getSupportedTabs()
        )
    }
}
