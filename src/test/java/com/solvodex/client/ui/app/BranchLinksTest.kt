/*
 * Opens AppActivity with VIEW intents for link URLs and checks which screen fills the container
 * and what input it got. Before each test, the Branch singleton is rebound to this test's
 * Application if needed and pointed at the BackendServer's TLS URL. After each test it is dropped.
 * open records every fragment class created in the activity, so a test can assert the whole
 * sequence of screens. It pumps the looper until a HomeFlow or TopFlow is in the container. One
 * server serves the whole class, so outbox mail accumulates and tests read only its last entry.
 */
package com.solvodex.client.ui.app

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.solvodex.backend.BackendServer
import com.solvodex.client.R
import com.solvodex.client.ui.auth.verification.AuthVerificationScreen
import com.solvodex.client.ui.dropBranch
import com.solvodex.client.ui.home.HomeFlow
import com.solvodex.client.ui.home.HomeFlowContract.InputData
import com.solvodex.client.ui.home.HomeFlowContract.Tab
import com.solvodex.client.ui.top_flow.TopFlow
import com.solvodex.client.ui.top_flow.TopFlowContract
import com.solvodex.client.v2.di.AppComponent
import io.branch.referral.Branch
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Launches through links of the backend replacement's link service, which Branch's session start
 * reaches (Branch.setAPIUrl): each opens the screens its data names.
 */
@RunWith(RobolectricTestRunner::class)
class BranchLinksTest {

    /**
     * Read from AppComponent.factory on each use, not captured when the test instance is built.
     */
    private val auth get() = AppComponent.factory.authRepository
    /**
     * Fragment classes in creation order, across every open() call of one test. JUnit builds a new
     * instance per test, so the list starts empty each time.
     */
    private val screens = mutableListOf<Class<*>>()

    @Before
    fun pointBranchAtTheReplacement() {
        // a Branch that another test class left is bound to that test's Application: this one gets its own
        val app = RuntimeEnvironment.getApplication()
        // Reads Branch's private context_ field by reflection. Identity comparison decides whether
        // the existing instance belongs to this Application or must be rebuilt.
        if (contextField.get(Branch.getInstance()) !== app) {
            dropBranch()
            Branch.getAutoInstance(app)
        }
        // Set on every test and after any rebuild, so the session start's requests reach this
        // class's server.
        Branch.setAPIUrl(backend.tlsRootUrl())
    }

    // the SDK's singleton would outlive this test's Application (its shutDown would break a request under way)
    @After
    fun tearDown() = dropBranch()

    /** Opens the link as a tap would; gives the home or sign-in screen it ends on. */
    private fun open(link: String): Fragment {
        // An explicit component plus the link as data, the shape of intent a tap on the link
        // delivers.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link), RuntimeEnvironment.getApplication(), AppActivity::class.java)
        val controller = Robolectric.buildActivity(AppActivity::class.java, intent).setup()
        val fragments = controller.get().supportFragmentManager
        // Registered after setup(), so only fragments created afterwards are recorded. false
        // leaves out child fragment managers, which keeps the record to top-level screens.
        fragments.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) { screens += f.javaClass }
        }, false)
        try {
            // For up to 20 s, each pass runs main-looper tasks and returns the container fragment
            // only once it is a HomeFlow or TopFlow. An intermediate screen such as verification
            // does not end the wait.
            val end = System.currentTimeMillis() + 20_000
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                fragments.findFragmentById(R.id.containerView)?.takeIf { it is HomeFlow || it is TopFlow }?.let { return it }
                Thread.sleep(20)
            }
            // error throws, and the finally block still tears the activity down.
            error("$link opened no home or sign-in screen")
        } finally {
            // Runs both on return and on failure. The returned fragment is read afterwards only
            // for its inputData.
            controller.pause().stop().destroy()
        }
    }

    @Test
    fun thePrintedSignInLinkSignsInThroughTheVerificationScreen() {
        // The mail's text after its first space is taken as the link. Opening it must pass through
        // verification and end on home, signed in with the same email.
        auth.sendMagicLink("anna@example.com").blockingAwait()
        val home = open(backend.outbox().last().substringAfter(" ")) as HomeFlow
        assertEquals(listOf(AuthVerificationScreen::class.java, HomeFlow::class.java), screens)
        assertTrue(auth.isLoggedIn())
        assertEquals("anna@example.com", AppComponent.factory.authStorage.userEmail)
        assertEquals(InputData.Default(Tab.MY_TRIPS, false), home.inputData)
    }

    @Test
    fun tourExploreAndChatLinksOpenHomeOnTheirTab() {
        auth.sendMagicLink("anna@example.com").blockingAwait()
        // Signs in directly with the magic_code query parameter, so the links below open with a
        // session already in place.
        auth.signInWithMagicCode(Uri.parse(backend.outbox().last().substringAfter(" ")).getQueryParameter("magic_code")!!).blockingAwait()
        // Each link is a path under l/ of the server root. The name selects server data, which
        // determines the tab and ids checked below.
        val links = "${backend.rootUrl()}l/"
        assertEquals(InputData.TourDetails(Tab.MY_TRIPS, false, 1, null, null, null, null, null), (open(links + "tour-portugal") as HomeFlow).inputData)
        assertEquals(InputData.Explore(Tab.EXPLORE, false, 2), (open(links + "explore-highlands") as HomeFlow).inputData)
        assertEquals(InputData.Default(Tab.ASSISTANT, false), (open(links + "chat") as HomeFlow).inputData)
    }

    @Test
    fun anInvitationLinkSignsInByItsCode() {
        // No sign-in beforehand: the invitation link's own code signs in. Home then opens with its
        // second field true, unlike the other links.
        val home = open("${backend.rootUrl()}l/join-highlands") as HomeFlow
        assertTrue(auth.isLoggedIn())
        assertEquals(InputData.Default(Tab.MY_TRIPS, true), home.inputData)
    }

    @Test
    fun anUnknownLinkStartsAsFromTheLauncher() {
        // An unmatched path ends on the same TopFlow input that a plain launch gives.
        val signIn = open("${backend.rootUrl()}l/no-such-link") as TopFlow
        assertEquals(TopFlowContract.InputData(InputData.Default(Tab.MY_TRIPS, false)), signIn.inputData)
    }

    companion object {
        /**
         * Shared by every test of the class; started once before them and stopped after the last
         * one.
         */
        private lateinit var backend: BackendServer
        /**
         * Looked up once. isAccessible lets the private field be read in each test's setup.
         */
        private val contextField = Branch::class.java.getDeclaredField("context_").apply { isAccessible = true }

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            // A single server on DEFAULT_PORT serves all tests of this class.
            backend = BackendServer.start(BackendServer.DEFAULT_PORT)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            backend.stop()
        }
    }
}
