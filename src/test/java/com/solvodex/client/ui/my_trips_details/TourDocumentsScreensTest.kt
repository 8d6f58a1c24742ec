package com.solvodex.client.ui.my_trips_details

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.solvodex.backend.BackendServer
import com.solvodex.client.AppScreen
import com.solvodex.client.R
import com.solvodex.client.items.ItemsAdapter
import com.solvodex.client.ui.AppDriver
import com.solvodex.client.ui.common.items.RowItem
import com.solvodex.client.ui.home.HomeFlow
import com.solvodex.client.ui.my_trips.flow.MyTripsFlow
import com.solvodex.client.ui.my_trips_details.pre_trip.PreTripTypeScreen
import com.solvodex.client.ui.my_trips_details.tour_documents.TourDocumentsScreen
import com.solvodex.client.ui.my_trips_details.tour_documents.TourDocumentsScreenContract
import com.solvodex.client.uikit.ResourceImage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The documents of Anna's April tour: a packing checklist and travel documents with a link. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class TourDocumentsScreensTest {

    private lateinit var server: BackendServer
    private lateinit var app: AppDriver

    private val shown get() = app.screen
    private val list get() = shown!!.requireView().findViewById<RecyclerView>(R.id.itemsView)
    private val rows get() = (list.adapter as ItemsAdapter).let { a -> (0 until a.itemCount).mapNotNull { a.getItem(it) as? RowItem } }
    private val checked get() = rows.filter { it.leftIcon == ResourceImage(R.drawable.ic_uikit_checkbox_on) }.map { it.title }

    @Before
    fun setUp() {
        server = BackendServer.start(BackendServer.DEFAULT_PORT)
        app = AppDriver(server)
    }

    @After
    fun tearDown() {
        app.activity.finish()
        server.stop()
    }

    @Test
    fun checklistKeepsItsChecksAndLinksOpenInTheBrowser() {
        // the my-trips tab carries out the screens' navigation
        val home = app.activity.supportFragmentManager.fragments.single { it is HomeFlow }
        ArrayList<View>().also { home.requireView().findViewsWithText(it, home.getString(R.string.home_tab_my_trips), View.FIND_VIEWS_WITH_TEXT) }
            .single().performClick()
        app.waitFor { home.childFragmentManager.fragments.any { it is MyTripsFlow && it.isResumed } }
        val flow = home.childFragmentManager.fragments.single { it is MyTripsFlow } as MyTripsFlow
        flow.presentationModel.router.navigateTo(AppScreen.TourDocuments(TourDocumentsScreenContract.InputData(1)))
        app.waitFor { shown is TourDocumentsScreen && rows.map { it.title } == listOf("Packing list", "Travel documents") }
        app.screenshot("tour-documents")

        open("Packing list")
        app.waitFor { shown is PreTripTypeScreen && rows.map { it.title } == listOf("Walking boots", "Rain jacket") }
        assertEquals(emptyList<String>(), checked)
        click("Rain jacket")
        app.waitFor { checked == listOf("Rain jacket") }
        app.screenshot("pre-trip-checklist")

        // the check stays when the checklist opens again
        app.back()
        open("Packing list")
        app.waitFor { shown is PreTripTypeScreen && checked == listOf("Rain jacket") }

        app.back()
        open("Travel documents")
        app.waitFor { shown is PreTripTypeScreen && rows.any { it.title == "Entry requirements" } }
        click("Entry requirements")
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("https://www.gov.uk/foreign-travel-advice/portugal/entry-requirements", started.dataString)
    }

    private fun open(title: String) {
        app.waitFor { shown is TourDocumentsScreen && rows.isNotEmpty() }
        click(title)
    }

    private fun click(title: String) {
        list.findViewHolderForAdapterPosition(rows.indexOfFirst { it.title == title })!!.itemView.performClick()
        app.settle(100)
    }
}
