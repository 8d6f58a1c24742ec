/*
 * Tests the my-trips tab of home in Robolectric against a locally started BackendServer, signing
 * in with the magic code the server's outbox holds. open hosts HomeFlow in a bare
 * FragmentActivity, so forward navigation is not performed there but recorded by an interceptor
 * registered before any screen exists. The tests cover the tour list and its tap, pull-to-refresh
 * after a server-side change, the booking search that adds a tour, and opening a tour straight
 * from the input. Setup also runs the cold start before each test, and teardown unregisters the
 * interceptor so later tests see no stale listener.
 */
package com.solvodex.client.ui.my_trips

import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.solvodex.backend.BackendServer
import com.solvodex.client.AppScreen
import com.solvodex.client.R
import com.solvodex.client.items.ItemsAdapter
import com.solvodex.client.navigation.base.NavigationMessage
import com.solvodex.client.navigation.base.NavigationMessageInterceptor
import com.solvodex.client.ui.common.items.CardActivityItem
import com.solvodex.client.ui.common.items.FullScreenStateItem
import com.solvodex.client.ui.common.items.RowLoadingItem
import com.solvodex.client.ui.common.items.RowTwoLinesItem
import com.solvodex.client.ui.home.HomeFlow
import com.solvodex.client.ui.home.HomeFlowContract.InputData
import com.solvodex.client.ui.home.HomeFlowContract.Tab
import com.solvodex.client.ui.my_trips_details.details.TourDetailsScreen
import com.solvodex.client.ui.my_trips_details.details.TourDetailsScreenContract
import com.solvodex.client.ui.screenshot
import com.solvodex.client.ui.settle
import com.solvodex.client.ui.waitFor
import com.solvodex.client.v2.di.AppComponent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.net.HttpURLConnection
import java.net.URL

/**
 * The my-trips tab of home, opened as after sign-in, against the backend replacement: Tom guides
 * both tours of its data file, Anna travels on the April one and holds booking TM-HL-0605 of the June one.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class MyTripsTest {

    private lateinit var server: BackendServer
    private lateinit var activity: FragmentActivity
    private val navigation = mutableListOf<NavigationMessage>()
    private val interceptor = object : NavigationMessageInterceptor {
        // Records every message and returns false; the last test shows the details screen still
        // opening afterwards, so the message is not consumed.
        override fun intercept(message: NavigationMessage) = false.also { navigation += message }
    }
    private val factory get() = AppComponent.factory

    private val list: RecyclerView? get() = activity.findViewById(R.id.itemsView)
    /**
     * Empty until the list and its ItemsAdapter exist, so waitFor can poll it from the first
     * frame.
     */
    private val items get() = (list?.adapter as? ItemsAdapter)?.let { adapter -> (0 until adapter.itemCount).map { adapter.getItem(it) } }.orEmpty()
    /**
     * Only activity cards count as tours; other list items are ignored.
     */
    private val tours get() = items.filterIsInstance<CardActivityItem.Activity>().map { it.title }

    @Before
    fun setUp() {
        server = BackendServer.start(BackendServer.DEFAULT_PORT)
        // Registered before open, so the forward message sent by the first screen is captured too.
        factory.navigationInterceptorsRegistry.register(interceptor)
        // what AppPm does before home opens
        factory.coldStartRepository.doColdStart().blockingAwait()
    }

    @After
    fun tearDown() {
        factory.navigationInterceptorsRegistry.unregister(interceptor)
        activity.finish()
        server.stop()
    }

    /**
     * Signs in with the code after "magic_code=" in the newest outbox message, then hosts
     * HomeFlow; by default it opens the MY_TRIPS tab.
     */
    private fun open(email: String, input: InputData = InputData.Default(Tab.MY_TRIPS, false)) {
        factory.authRepository.sendMagicLink(email).blockingAwait()
        factory.authRepository.signInWithMagicCode(server.outbox().last().substringAfter("magic_code=")).blockingAwait()
        val controller = Robolectric.buildActivity(FragmentActivity::class.java)
        // The theme is set before setup, since views inflate during setup and need the app theme's
        // attributes.
        controller.get().setTheme(R.style.UiKit_AppTheme)
        activity = controller.setup().get()
        // commitNow attaches HomeFlow synchronously, so waitFor sees it at once.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, HomeFlow.newInstance(input)).commitNow()
    }

    @Test
    fun listsTheUsersToursAndATapOpensOne() {
        open("tom@example.com")
        waitFor { tours.size == 2 }
        val model = factory.dataRepository.observeTripsModel().filter { it.content != null }.blockingFirst().content!!
        // The list must keep the repository's order, not merely the same titles.
        assertEquals(model.tours.map { it.name }, tours)
        assertEquals(setOf("Portugal on foot, April", "Highland trails, June"), tours.toSet())
        activity.screenshot("trips")

        list!!.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        settle(300)
        // Position 1 is the second tour, so the forward message must carry model.tours[1]'s id.
        assertEquals(NavigationMessage.Forward(AppScreen.TourDetails(TourDetailsScreenContract.InputData(model.tours[1].tourId))), navigation.last())
    }

    @Test
    fun pullToRefreshPicksUpATourAddedOnTheServer() {
        open("anna@example.com")
        waitFor { tours == listOf("Portugal on foot, April") }
        // Anna joins the June tour from another device
        (URL("${server.backendBaseUrl()}${server.operatorCode()}/client/tour/create/from-booking/").openConnection() as HttpURLConnection).run {
            requestMethod = "POST"
            doOutput = true
            setRequestProperty("Authorization", "Token ${factory.authStorage.accessToken}")
            setRequestProperty("Content-Type", "application/json")
            outputStream.use { it.write("""{"booking_number": 902, "leading_tour": 2}""".toByteArray()) }
            assertEquals(200, responseCode)
        }
        // the loading row may come and go between two looks at the list, so every change is watched
        var loadingRowShown = false
        // Each insertion records whether the first item is the loading row, and the OR keeps the
        // first sighting.
        list!!.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                loadingRowShown = loadingRowShown || items.firstOrNull() is RowLoadingItem
            }
        })
        val refresh = activity.findViewById<SwipeRefreshLayout>(R.id.refreshView)
        // Calls the private mListener field's onRefresh by reflection, which is what a swipe would
        // trigger.
        SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .let { (it.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh() }

        // sooner than the home's 15 s poll
        waitFor(5_000) { tours.size == 2 && items.none { it is RowLoadingItem } }
        assertTrue(loadingRowShown)
    }

    @Test
    fun findsABookingReferenceAndAddsItsTour() {
        open("anna@example.com")
        waitFor { tours.size == 1 }
        activity.findViewById<Button>(R.id.addTripView).performClick()
        waitFor { activity.findViewById<EditText>(R.id.searchView) != null }
        val search = activity.findViewById<EditText>(R.id.searchView)
        val searchButton = activity.findViewById<Button>(R.id.searchButtonView)

        // A blank query starts no search, so after a second the list is still empty.
        search.setText("  ")
        searchButton.performClick()
        settle(1000)
        assertTrue(items.isEmpty())

        search.setText("TM-XX-0000")
        searchButton.performClick()
        waitFor { items.any { it is FullScreenStateItem } }
        // An unknown reference gives exactly one full-screen item with the reference in its
        // message.
        assertEquals("No booking found for TM-XX-0000.", (items.single() as FullScreenStateItem).description)

        search.setText("TM-HL-0605")
        searchButton.performClick()
        // A found booking lists two rows; the first is tapped to select it before Add.
        waitFor { items.filterIsInstance<RowTwoLinesItem>().size == 2 }
        list!!.findViewHolderForAdapterPosition(items.indexOfFirst { it is RowTwoLinesItem })!!.itemView.performClick()
        settle(300)
        activity.screenshot("find-trip")
        activity.findViewById<Button>(R.id.addView).performClick()

        // Add returns to the tour list, shown once its add button is visible again, and the new
        // tour then appears.
        waitFor { activity.findViewById<Button>(R.id.addTripView)?.isShown == true && tours.size == 2 }
        assertEquals(setOf("Portugal on foot, April", "Highland trails, June"), tours.toSet())
    }

    @Test
    fun aTourInTheInputOpensAtOnce() {
        open("anna@example.com", InputData.MyTrips(Tab.MY_TRIPS, false, 1))
        // Walks from HomeFlow, the activity's only fragment, to the MY_TRIPS tab by tag, then to
        // what that tab's flow container shows.
        val shown = { activity.supportFragmentManager.fragments.single().childFragmentManager.findFragmentByTag(Tab.MY_TRIPS.name)
            ?.childFragmentManager?.findFragmentById(R.id.flowContainerView) }
        waitFor { shown() is TourDetailsScreen }
        assertEquals(1, (shown() as TourDetailsScreen).inputData.tourId)
        // Exactly one message is recorded: the forward to the details of tour 1 from the input.
        assertEquals(listOf(NavigationMessage.Forward(AppScreen.TourDetails(TourDetailsScreenContract.InputData(1)))), navigation)
    }
}
