package com.solvodex.client.v2.data.network

import android.app.Application
import com.solvodex.backend.BackendServer
import com.solvodex.client.R
import com.solvodex.client.base.AndroidResources
import com.solvodex.client.base.RuntimeTypeAdapterFactory
import com.solvodex.client.error.UnauthorizedException
import com.solvodex.client.v2.data.models.body.CheckUserExistsBody
import com.solvodex.client.v2.data.models.body.CreateMagicLinkBody
import com.solvodex.client.v2.data.models.body.ReportUserLocationBody
import com.solvodex.client.v2.data.models.body.UpdateUserProfileBody
import com.solvodex.client.v2.data.models.dto.TourDto
import com.solvodex.client.v2.data.models.dto.TwistErrorDto
import com.solvodex.client.v2.data.models.dto.UserDto
import com.solvodex.client.v2.data.models.response.BookingResponse
import com.solvodex.client.v2.data.models.response.ClientSyncResponse
import com.solvodex.client.v2.data.models.response.CreateTourFromBookingBody
import com.solvodex.client.v2.data.models.response.TwistAddCommentBody
import com.solvodex.client.v2.data.models.response.TwistCommentsBody
import com.solvodex.client.v2.data.models.response.TwistMarkThreadAsReadBody
import com.solvodex.client.v2.data.models.response.TwistUnreadThreadsBody
import com.solvodex.client.v2.data.models.response.UpdateProfileDetailsErrorResponse
import com.solvodex.client.v2.data.repository.AuthStorageImpl
import com.solvodex.client.v2.di.createUrlBase
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The app's Retrofit services, built as SharedFactory builds them, against the backend
 * replacement running in-process on a free port.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NetworkServicesTest {

    private lateinit var server: BackendServer
    private lateinit var gson: Gson
    private lateinit var authStorage: AuthStorageImpl
    private lateinit var authService: AuthService
    private lateinit var appService: AppService
    private lateinit var twistService: TwistService

    @Before
    fun setUp() {
        server = BackendServer.start(0)
        val context = RuntimeEnvironment.getApplication()
        // The Gson setup of App.onCreate.
        gson = GsonBuilder()
            .registerTypeAdapter(ClientSyncResponse::class.java, ClientSyncResponseJsonDeserializer())
            .registerTypeAdapterFactory(
                RuntimeTypeAdapterFactory.of(BookingResponse::class.java, "status")
                    .registerSubtype(BookingResponse.BookingRefUsed::class.java, "booking_ref_used")
                    .registerSubtype(BookingResponse.AlreadyExist::class.java, "already_exists")
                    .registerSubtype(BookingResponse.Created::class.java, "created")
                    .registerSubtype(BookingResponse.Error::class.java, "error")
            )
            .create()
        authStorage = AuthStorageImpl(gson, context)
        // App.initDIv2 reads these resources; only the addresses follow the running server.
        val configModel = ConfigModel(
            connectTimeout = context.getString(R.string.http_connect_timeout_seconds).toLong(),
            readTimeout = context.getString(R.string.http_read_timeout_seconds).toLong(),
            writeTimeout = context.getString(R.string.http_write_timeout_seconds).toLong(),
            backendBaseUrl = server.backendBaseUrl(),
            backendCode = context.getString(R.string.BackendCode),
            backendHost = "127.0.0.1:${server.port()}",
            twistBackendBaseUrl = server.rootUrl()
        )
        val clients = HttpClientFactoryImpl(configModel, authStorage, AndroidResources(context))
        val urlBase = createUrlBase(configModel)

        fun mapped(client: OkHttpClient) = Retrofit.Builder()
            .baseUrl(urlBase)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(
                RxJavaMappingCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            )
            .client(client)
            .build()
        authService = mapped(clients.notAuthorisedHttpClient).create(AuthService::class.java)
        appService = mapped(clients.authorisedHttpClient).create(AppService::class.java)
        twistService = Retrofit.Builder()
            .baseUrl(configModel.twistBackendBaseUrl)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .client(clients.twistHttpClient)
            .build()
            .create(TwistService::class.java)
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /** Signs Anna in by the code of her magic link and stores the session as the app does. */
    private fun signIn() {
        authService.createMagicLink(CreateMagicLinkBody(email = "anna@example.com")).blockingAwait()
        val link = server.outbox().last()
        assertTrue(link.startsWith("anna@example.com "))
        val verified = authService.verifyMagicLink(link.substringAfter("magic_code=")).blockingGet()
        authStorage.accessToken = verified.token
        authStorage.twistApiKey = verified.user!!.twistApiKey
    }

    @Test
    fun signInByMagicCode() {
        val check = authService.checkUserExists(CheckUserExistsBody(email = "anna@example.com")).blockingGet()
        // A known user gets no token from the check: the magic link is the way in.
        assertNull(check.token)
        assertEquals(true, check.emailVerified)

        authService.createMagicLink(CreateMagicLinkBody(email = "anna@example.com")).blockingAwait()
        val code = server.outbox().last().substringAfter("magic_code=")
        val verified = authService.verifyMagicLink(code).blockingGet()
        assertEquals(1, verified.user!!.id)
        assertEquals("tourmappers", verified.tourOperator!!.code)

        // The code is used up.
        val reuse = authService.verifyMagicLink(code).test().await()
        assertEquals(404, (reuse.errors().single() as HttpException).code())

        // The authorised client now carries the session: the token identifies Anna.
        authStorage.accessToken = verified.token
        val twilio = appService.getTwilioToken().blockingGet()
        assertEquals(200, twilio.code())
        assertEquals(1, twilio.body()!!.uid)
    }

    @Test
    fun withoutSessionCallsFailAsUnauthorized() {
        // A Single<T> call gets the 401 mapped ...
        val sync = appService.getUpdatedObjects(after = 0).test().await()
        assertTrue(sync.errors().single() is UnauthorizedException)
        // ... a Response<T> call sees the status itself, as DataRepositoryImpl expects.
        assertEquals(401, appService.getTwilioToken().blockingGet().code())
        // Other HTTP errors stay HttpException.
        val unknown = authService.createMagicLink(CreateMagicLinkBody(email = "nobody@example.com")).test().await()
        assertEquals(404, (unknown.errors().single() as HttpException).code())
    }

    @Test
    fun syncReturnsOnlyWhatChangedAfterVersion() {
        signIn()
        val all = appService.getUpdatedObjects(after = 0).blockingGet()
        val types = all.map { it.type }.toSet()
        assertTrue(types.containsAll(listOf("itinerary", "activity", "region", "trip_type", "tour_operator", "tour", "user")))
        // Anna takes part in tour 1 only.
        assertEquals(listOf(1), all.filter { it.type == "tour" }.map { it.id })
        val tour = all.single { it.type == "tour" }.data as TourDto
        assertEquals(2, tour.days!!.size)
        val version = all.maxOf { it.version }

        assertTrue(appService.getUpdatedObjects(after = version).blockingGet().isEmpty())
        assertEquals("ok", appService.reportUserLocation(ReportUserLocationBody(38.79, -9.39)).blockingGet().status)

        val changed = appService.getUpdatedObjects(after = version).blockingGet()
        assertEquals(listOf("user"), changed.map { it.type })
        assertTrue(changed.single().version > version)
        val user = changed.single().data as UserDto
        assertEquals(38.79, user.latestPosition!!.latitude, 0.0)
        // Fellow participants see the position through tour updates.
        val participants = appService.getTourParticipantsByTourId(1).blockingGet().tourParticipants
        assertEquals(-9.39, participants.single { it.tourParticipantUser.tourParticipantUserId == 1 }
            .tourParticipantUser.latestPosition!!.longitude, 0.0)
    }

    @Test
    fun bookingAddsTheUserToTheTourOnce() {
        signIn()
        val search = appService.searchForBookingRef("tm-hl-0605").blockingGet()
        assertEquals("found", search.status)
        val number = search.bookingNumbers!!.first { it.firstName == "Anna" }
        val body = CreateTourFromBookingBody(bookingNumber = number.id!!, leadingTourId = number.groupTour.id!!)

        val created = appService.addUserToTourByBookingRef(body).blockingGet().body()
        assertTrue(created is BookingResponse.Created)
        val again = appService.addUserToTourByBookingRef(body).blockingGet().body()
        assertTrue(again is BookingResponse.AlreadyExist)
        assertEquals(listOf(1, 2), appService.getUpdatedObjects(after = 0, type = "tour").blockingGet().map { it.id })
        // A status without a registered subtype cannot be read.
        assertThrows(JsonParseException::class.java) {
            gson.fromJson("""{"status":"pending"}""", BookingResponse::class.java)
        }
    }

    @Test
    fun profileUpdateIsCheckedBeforeStored() {
        signIn()
        val rejected = appService.updateUserDetails(UpdateUserProfileBody("Ann4", null, "call me")).blockingGet()
        assertEquals(406, rejected.code())
        val errors = gson.fromJson(rejected.errorBody()!!.string(), UpdateProfileDetailsErrorResponse::class.java).errors
        assertEquals(listOf("first_name", "phone"), errors.map { it.field })

        assertEquals(200, appService.updateUserDetails(UpdateUserProfileBody("Annika", "Berg", null)).blockingGet().code())
        val user = appService.getUpdatedObjects(after = 0, type = "user").blockingGet().single().data as UserDto
        assertEquals("Annika Berg", user.displayName)
        assertNull(user.phone)
    }

    @Test
    fun commentAddedAndReadBack() {
        signIn()
        val unread = twistService.getUnreadThreads(TwistUnreadThreadsBody(7001)).blockingGet().single()
        assertEquals(1101, unread.threadId)
        // The concierge's reply names Anna, so it is a direct mention.
        assertTrue(unread.directMention)
        twistService.markThreadAsRead(TwistMarkThreadAsReadBody(threadId = 1101, objIndex = unread.objIndex)).blockingAwait()
        assertTrue(twistService.getUnreadThreads(TwistUnreadThreadsBody(7001)).blockingGet().isEmpty())

        twistService.addComment(TwistAddCommentBody(threadId = 1101, recipients = "EVERYONE_IN_THREAD", content = "See you at breakfast"))
            .blockingAwait()
        val comments = twistService.getComments(TwistCommentsBody(threadId = 1101, limit = 500)).blockingGet()
        val last = comments.maxBy { it.objIndex }
        assertEquals("See you at breakfast", last.content)
        assertEquals(301, last.creator)
        assertEquals(unread.objIndex + 1, last.objIndex)
        // The writer has read the thread up to the own comment.
        assertTrue(twistService.getUnreadThreads(TwistUnreadThreadsBody(7001)).blockingGet().isEmpty())
    }

    @Test
    fun chatRejectsAnUnknownKeyInTwistErrorFormat() {
        authStorage.twistApiKey = "not-a-key"
        val error = twistService.getComments(TwistCommentsBody(threadId = 1101, limit = 10)).test().await().errors().single()
        val body = (error as HttpException).response()!!.errorBody()!!.string()
        assertEquals("Invalid token", gson.fromJson(body, TwistErrorDto::class.java).message)
    }
}
