/*
 * Runs the signed-in app through AppDriver against a BackendServer and checks the explore tab. It
 * covers the catalogue and its search, drilling from a trip type into an itinerary and its call to
 * action, and link startups. titles flattens the current list into activity-card titles and body
 * texts, and every assertion compares that flat list. Screens are found by walking all fragment
 * managers recursively, and only resumed fragments count as shown.
 */
package com.solvodex.client.ui.explore

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.solvodex.backend.BackendServer
import com.solvodex.client.R
import com.solvodex.client.items.ItemsAdapter
import com.solvodex.client.ui.AppDriver
import com.solvodex.client.ui.app.AppActivity
import com.solvodex.client.ui.common.items.BodyItem
import com.solvodex.client.ui.common.items.CardActivityItem
import com.solvodex.client.ui.explore.screen.ExploreScreen
import com.solvodex.client.ui.itinerary_details.ItineraryDetailsScreen
import com.solvodex.client.ui.screenshot
import com.solvodex.client.ui.settle
import com.solvodex.client.ui.trip_type.TripTypeScreen
import com.solvodex.client.ui.waitFor
import com.solvodex.client.v2.domain.model.BranchStartup
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The explore tab of the signed-in app on the backend replacement's catalogue (trip types Walking
 * and Food and wine; Portugal on foot in Iberia, Highland trails in the Highlands).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ExploreTest {

    private lateinit var server: BackendServer
    private lateinit var activity: AppActivity

    // the list of the screen shown (the other tabs keep theirs)
    private val list get() = fragments(activity.supportFragmentManager).filter { it.isResumed }
        .mapNotNull { it.view?.findViewById<RecyclerView>(R.id.itemsView) }.last()
    /**
     * Activity cards give their title and body items their text; all other items are skipped. It
     * is recomputed on each access, so waitFor can poll it.
     */
    private val titles
        get() = (list.adapter as ItemsAdapter).let { adapter ->
            (0 until adapter.itemCount).mapNotNull {
                when (val item = adapter.getItem(it)) {
                    is CardActivityItem.Activity -> item.title
                    is BodyItem -> item.text
                    else -> null
                }
            }
        }

    @Before
    fun setUp() {
        server = BackendServer.start(BackendServer.DEFAULT_PORT)
        // AppDriver starts the app and signs in. The tab bar exists only once home is up, so setUp
        // waits for the Explore tab.
        activity = AppDriver(server).activity
        waitFor { tab("Explore") != null }
    }

    @After
    fun tearDown() {
        activity.finish()
        server.stop()
    }

    @Test
    fun theTabListsTheCatalogueAndSearchesIt() {
        openExploreTab()
        // Seven entries: a header text, two trip types, then each region followed by its
        // itinerary.
        assertEquals(
            listOf("Trip types", "Walking", "Food and wine", "Iberia", "Portugal on foot", "Highlands", "Highland trails"),
            titles
        )
        activity.screenshot("explore")

        // The search control is found by its view tag.
        activity.window.decorView.findViewWithTag<View>("search").performClick()
        val search = activity.findViewById<EditText>(R.id.searchView)
        // The result holds only the itinerary. The Highlands region entry is dropped even though
        // its name also contains the query.
        search.setText("highland")
        waitFor { titles == listOf("Highland trails") }
        activity.screenshot("explore-search")
        search.setText("")
        // Clearing the query brings back all seven entries.
        waitFor { titles.size == 7 }
    }

    @Test
    fun aTripTypeListsItsItinerariesAndAnItineraryItsDaysAndCallToAction() {
        openExploreTab()
        click("Walking")
        // The Walking screen lists a text item and then its two itineraries.
        waitFor { shown(TripTypeScreen::class.java) && titles == listOf("Day walks between villages", "Portugal on foot", "Highland trails") }
        activity.screenshot("trip-type")

        click("Portugal on foot")
        waitFor { shown(ItineraryDetailsScreen::class.java) && "Day 2 · Porto" in titles }
        // Read after Day 2 has appeared, so the complete list is present.
        assertEquals(listOf("From Sintra to the Douro", "Day 1 · Sintra", "Palaces day", "Sintra palaces walk", "Day 2 · Porto", "Cellars", "Port wine tasting"), titles)
        val cta = activity.findViewById<TextView>(R.id.bottomBarView)
        assertEquals("Ask us", cta.text.toString())
        activity.screenshot("itinerary")

        // The call to action starts a VIEW intent for the itinerary's booking URL. Robolectric
        // records the intent instead of opening it.
        cta.performClick()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://tourmappers.example/book/portugal-on-foot", intent.dataString)
    }

    @Test
    fun aLinkOpensItsTripTypeAndAnUnknownItineraryOpensTheCatalogue() {
        // Sends a link startup straight to the presentation model, as an opened link would. Trip
        // type 2 lists its own itineraries.
        activity.presentationModel.magicAuthAction.consumer.accept(BranchStartup.TripType(null, 2))
        waitFor { shown(TripTypeScreen::class.java) && titles == listOf("Tastings and markets", "Portugal on foot") }

        // Itinerary 99 is not in the catalogue, so the explore list with all seven entries is
        // shown, and neither detail screen is left resumed.
        activity.presentationModel.magicAuthAction.consumer.accept(BranchStartup.ItineraryDetails(null, 99))
        waitFor { shown(ExploreScreen::class.java) && titles.size == 7 }
        assertFalse(shown(TripTypeScreen::class.java) || shown(ItineraryDetailsScreen::class.java))
    }

    private fun openExploreTab() {
        tab("Explore")!!.performClick()
        waitFor { titles.size == 7 }
    }

    /**
     * Finds a bottom tab by its text. It returns null until the bottom view exists, and the cast
     * expects every child to be a TextView.
     */
    private fun tab(title: String): View? = activity.findViewById<ViewGroup>(R.id.bottomView)?.let { tabs ->
        (0 until tabs.childCount).map { tabs.getChildAt(it) }.firstOrNull { (it as TextView).text.toString() == title }
    }

    /**
     * True only while an instance of the class is resumed, so a screen kept under another does not
     * count.
     */
    private fun shown(screen: Class<*>) = fragments(activity.supportFragmentManager).any { screen.isInstance(it) && it.isResumed }

    /**
     * Depth-first: each fragment is followed by everything in its child manager.
     */
    private fun fragments(manager: FragmentManager): List<Fragment> = manager.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    private fun click(title: String) {
        // A missing title gives -1, and the view holder lookup below then fails on !!.
        val position = titles.indexOf(title)
        // Scrolling and settling first lets the row get a view holder; offscreen positions have
        // none.
        list.scrollToPosition(position)
        settle(200)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }
}
