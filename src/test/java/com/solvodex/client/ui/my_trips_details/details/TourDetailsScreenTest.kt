/*
 * Drives the app through AppDriver against one BackendServer that the whole class shares, opens
 * the tour card from the trips list, and checks the details screen. It covers the day tabs, the
 * title item, the map markers, the toolbar entries and the choice between the two alternatives of
 * a slot. setUp waits until the alternatives item is in the list and marker 42 is on the map, so
 * each test starts from a loaded screen. The server is started once per class, so a choice made by
 * one test is still there for the next. Each test therefore works out the unchosen alternative
 * from the current selectedPosition, and serverSelects reads the server's sync feed to confirm
 * that the choice reached the backend.
 */
package com.solvodex.client.ui.my_trips_details.details

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solvodex.backend.BackendServer
import com.solvodex.client.R
import com.solvodex.client.items.ItemsAdapter
import com.solvodex.client.ui.AppDriver
import com.solvodex.client.ui.common.items.CardActivityItem
import com.solvodex.client.ui.common.items.MyTripAlternativesItem
import com.solvodex.client.ui.common.items.MyTripTitleItem
import com.solvodex.client.ui.screenshot
import com.solvodex.client.ui.settle
import com.solvodex.client.ui.waitFor
import com.solvodex.client.uikit.map.MarkersMapView
import com.solvodex.client.uikit.tab_layout.TabLayout
import com.solvodex.client.v2.di.AppComponent
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.net.URL

/**
 * Anna's tour 1 of the backend replacement (two days; slot 21 with the alternatives 31 and 32;
 * Tom, the guide, with a position), opened from her trips list.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class TourDetailsScreenTest {

    /**
     * Rebuilt in every setUp, so activity and screen always belong to the current test's app.
     */
    private lateinit var app: AppDriver
    private val activity get() = app.activity

    /**
     * Read at call time, so serverSelects sends the access token that the current app instance
     * holds.
     */
    private val factory get() = AppComponent.factory
    private fun list() = app.screen!!.requireView().findViewById<RecyclerView>(R.id.itemsView)
    /**
     * Takes a fresh snapshot of the adapter's items by index on each call, so conditions passed to
     * waitFor see later list updates.
     */
    private fun items() = (list().adapter as ItemsAdapter).let { adapter -> (0 until adapter.itemCount).map { adapter.getItem(it) } }
    /**
     * Throws if no alternatives item is present; setUp waits for one before any test runs.
     */
    private fun alternatives() = items().filterIsInstance<MyTripAlternativesItem>().first()
    /**
     * Item ids of the map's markers, in the map view's order; the tests compare them with exact
     * lists such as 31, 32, 42.
     */
    private fun markers() = activity.findViewById<MarkersMapView>(R.id.mapView).markers.markers.map { it.itemId }
    /**
     * Treats the TabLayout's first child as the strip of tab views, so index 0 is the first day's
     * tab.
     */
    private fun tab(index: Int) = (activity.findViewById<TabLayout>(R.id.tabsView).getChildAt(0) as ViewGroup).getChildAt(index) as TextView

    @Before
    fun setUp() {
        app = AppDriver(server).apply { openMyTrips() }
        // the trips list of the home's my-trips tab
        waitFor { items().any { (it as? CardActivityItem.Activity)?.title == "Portugal on foot, April" } }
        // The row's position in the adapter; findViewHolderForAdapterPosition gives null for a row
        // that is not laid out, and the !! then fails the setup.
        val tour = items().indexOfFirst { (it as? CardActivityItem.Activity)?.title == "Portugal on foot, April" }
        list().findViewHolderForAdapterPosition(tour)!!.itemView.performClick()
        // Waits for both the list and the map, since they load separately; 42 is the marker that
        // both days show, as the later assertions expect.
        waitFor { items().any { it is MyTripAlternativesItem } && 42 in markers() }
    }

    @After
    fun tearDown() {
        // Finishing the activity keeps it from outliving the test, because the next setUp builds a
        // new AppDriver.
        activity.finish()
    }

    @Test
    fun showsTheDaysAsTabsAndChoosesAnAlternative() {
        assertEquals(listOf("SAT 4/10", "SUN 4/11"), listOf(tab(0).text.toString(), tab(1).text.toString()))
        assertEquals("Sintra", items().filterIsInstance<MyTripTitleItem>().single().text)
        // The first day shows its two alternatives, 31 and 32, plus 42.
        assertEquals(listOf<Any>(31, 32, 42), markers())
        // Anna is a traveller: her location entry shows, the guides' Locations entry does not
        val toolbar = app.screen!!.requireView().findViewById<View>(R.id.toolbarView)
        // The permission entry is awaited because the toolbar may gain it after the list has
        // loaded; the statuses entry is checked only once that point is reached.
        waitFor { toolbar.findViewWithTag<View>(TourDetailsScreenStateMapper.LOCATION_PERMISSION) != null }
        assertNull(toolbar.findViewWithTag<View>(TourDetailsScreenStateMapper.LOCATION_STATUSES))
        activity.screenshot("tour")

        // Switching to the second tab replaces both the title and the markers, so the checks wait
        // for the new title before reading the markers.
        tab(1).performClick()
        waitFor { items().filterIsInstance<MyTripTitleItem>().single().text == "Porto" }
        assertEquals(listOf<Any>(33, 42), markers())

        tab(0).performClick()
        // The second card's choose control being shown means the nested list of alternatives is
        // laid out again after returning to the first tab.
        waitFor { chooseView(1).isShown }
        // Positions are 0 and 1, so a selection of 0 gives 1 and a selection of 1 gives 0. With 31
        // at position 0 and 32 at position 1, 31 + other is the id that the server should then
        // mark as selected.
        val other = 1 - alternatives().selectedPosition
        chooseView(other).performClick()
        waitFor { alternatives().selectedPosition == other }
        waitFor { serverSelects(31 + other) }
    }

    @Test
    fun activityDetailsChooseAnAlternativeOnlyOnline() {
        // the alternative not chosen yet (the tests share the server)
        val other = 1 - alternatives().selectedPosition
        // Tapping a card opens the activity's details, whose bottom bar carries the choose action.
        card(other).performClick()
        waitFor { activity.findViewById<View>(R.id.bottomBarView)?.visibility == View.VISIBLE }
        activity.screenshot("activity")
        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Kept so that the connection can be restored after the offline step.
        val network = connectivity.activeNetworkInfo
        // With no active network the choose tap must only show the offline toast, and it must not
        // send the choice.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        activity.findViewById<View>(R.id.bottomBarView).performClick()
        // Lets the click's handling run before the latest toast is read.
        settle(300)
        assertEquals(activity.getString(R.string.tour_choose_offline), ShadowToast.getTextOfLatestToast())

        // Back online, the same tap goes through, and the bottom bar is hidden once the choice is
        // made.
        shadowOf(connectivity).setActiveNetworkInfo(network)
        activity.findViewById<View>(R.id.bottomBarView).performClick()
        waitFor { activity.findViewById<View>(R.id.bottomBarView).visibility == View.GONE }
        waitFor { serverSelects(31 + other) }
    }

    /**
     * One backend for the whole class, so the state on the server carries over from test to test.
     */
    companion object {
        private lateinit var server: BackendServer

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            server = BackendServer.start(BackendServer.DEFAULT_PORT)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = server.stop()
    }

    /**
     * The row of the alternatives item in the outer list holds its own RecyclerView of cards; !!
     * fails if that row is not laid out.
     */
    private fun alternativesView() = list().findViewHolderForAdapterPosition(items().indexOfFirst { it is MyTripAlternativesItem })!!
        .itemView.findViewById<RecyclerView>(R.id.alternativesView)

    /**
     * Null view holders, for cards not laid out, fail here through !!.
     */
    private fun card(index: Int) = alternativesView().findViewHolderForAdapterPosition(index)!!.itemView

    private fun chooseView(index: Int) = card(index).findViewById<View>(R.id.chooseView)

    /** What the server holds for Anna: whether tour activity [id] is chosen. */
    private fun serverSelects(id: Int): Boolean {
        // Asks the sync endpoint for tour records with after=0, signed with the app's current
        // token.
        val connection = URL("${server.backendBaseUrl()}${server.operatorCode()}/client/sync/?after=0&type=tour").openConnection()
        connection.setRequestProperty("Authorization", "Token ${factory.authStorage.accessToken}")
        val body = connection.getInputStream().reader().readText()
        // The pattern allows only characters other than braces between "id":N, and
        // "is_selected":true, so both must sit in the same JSON object. For example,
        // "id":32,"sequence":1,"is_selected":true matches for 32, but a true flag in another
        // record does not.
        return Regex("\"id\":$id,[^{}]*\"is_selected\":true").containsMatchIn(body)
    }
}
