/*
 * Starts the backend replacement on its default port before each test and stops it after. Each
 * test then calls repositories from AppComponent.factory and checks the form in which failures
 * reach the caller. Without a session, a 401 arrives as UnauthorizedException, while other HTTP
 * failures stay HttpException with their code. A bad chat key shows up as a TwistError inside the
 * emitted data.
 */
package com.solvodex.client.v2.data.network

import com.solvodex.backend.BackendServer
import com.solvodex.client.error.UnauthorizedException
import com.solvodex.client.v2.di.AppComponent
import com.solvodex.client.v2.domain.model.TwistError
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException

/**
 * How the services of the graph App builds hand the backend replacement's errors on.
 */
@RunWith(RobolectricTestRunner::class)
class NetworkServicesTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = BackendServer.start(BackendServer.DEFAULT_PORT)
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun withoutSessionA401IsUnauthorizedAndOtherErrorsStayHttp() {
        val factory = AppComponent.factory
        // No one has signed in, so the location upload is refused and surfaces as
        // UnauthorizedException.
        assertTrue(factory.dataRepository.sendUserLocation(38.79, -9.39).test().await().errors().single() is UnauthorizedException)
        val unknown = factory.authRepository.sendMagicLink("nobody@example.com").test().await().errors().single()
        // An unknown email gets a 404, which stays an HttpException.
        assertEquals(404, (unknown as HttpException).code())
    }

    @Test
    fun chatRejectsAnUnknownKeyInTwistErrorFormat() {
        with(AppComponent.factory) {
            authStorage.twistApiKey = "not-a-key"
            // Loading emissions are skipped, and the first settled emission carries the error.
            val comments = twistRepository.observeTwistComments(1101).filter { !it.loading }.blockingFirst()
            assertTrue(comments.error is TwistError.InvalidToken)
        }
    }
}
