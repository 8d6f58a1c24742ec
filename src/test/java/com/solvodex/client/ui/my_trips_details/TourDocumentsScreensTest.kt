/*
 * Tests the tour documents screens in Robolectric against a locally started BackendServer, reached
 * through AppDriver and the router. It opens a checklist, checks that a checked item stays checked
 * after leaving and returning, then opens a travel document link first from the device copy and
 * then, with that copy deleted, by its URL. Rows are read from the ItemsAdapter and clicked by
 * position.
 */
package com.solvodex.client.ui.my_trips_details

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.solvodex.backend.BackendServer
import com.solvodex.client.AppScreen
import com.solvodex.client.R
import com.solvodex.client.items.ItemsAdapter
import com.solvodex.client.ui.AppDriver
import com.solvodex.client.ui.screenshot
import com.solvodex.client.ui.settle
import com.solvodex.client.ui.waitFor
import com.solvodex.client.ui.common.items.RowItem
import com.solvodex.client.ui.my_trips_details.pre_trip.PreTripTypeScreen
import com.solvodex.client.ui.my_trips_details.tour_documents.TourDocumentsScreen
import com.solvodex.client.ui.my_trips_details.tour_documents.TourDocumentsScreenContract
import com.solvodex.client.uikit.ResourceImage
import com.solvodex.client.v2.di.AppComponent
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
    private val rows get() = (list.adapter as ItemsAdapter).let { adapter -> (0 until adapter.itemCount).mapNotNull { adapter.getItem(it) as? RowItem } }
    /**
     * An item counts as checked when its left icon is the checked checkbox drawable.
     */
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
    fun checklistKeepsItsChecksAndALinkOpensFromTheDeviceOrTheBrowser() {
        // Opens my trips, then navigates to the documents of tour 1 through that screen's router.
        app.openMyTrips().presentationModel.router.navigateTo(AppScreen.TourDocuments(TourDocumentsScreenContract.InputData(1)))
        waitFor { shown is TourDocumentsScreen && rows.map { it.title } == listOf("Packing list", "Travel documents") }
        app.activity.screenshot("tour-documents")

        open("Packing list")
        waitFor { shown is PreTripTypeScreen && rows.map { it.title } == listOf("Walking boots", "Rain jacket") }
        // No item starts checked.
        assertEquals(emptyList<String>(), checked)
        click("Rain jacket")
        waitFor { checked == listOf("Rain jacket") }
        app.activity.screenshot("pre-trip-checklist")

        // the check stays when the checklist opens again
        app.back()
        open("Packing list")
        waitFor { shown is PreTripTypeScreen && checked == listOf("Rain jacket") }

        app.back()
        open("Travel documents")
        waitFor { shown is PreTripTypeScreen && rows.any { it.title == "Entry requirements" } }
        // kept on the device by the app, the document opens from there; else the page opens in the browser
        val link = "http://127.0.0.1:8787/files/entry-requirements.txt"
        val files = AppComponent.factory.fileRepository
        // The file repository downloads the linked file in the background, so the test waits for a
        // local copy.
        waitFor { files.getLocalFile(link) != null }
        click("Entry requirements")
        val file = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // With a local copy the view intent carries a content URI instead of the web link.
        assertEquals(Intent.ACTION_VIEW to "content", file.action to file.data!!.scheme)
        // Deleting the local copy makes the next tap fall back to the link itself.
        files.getLocalFile(link)!!.delete()
        click("Entry requirements")
        assertEquals(link, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.dataString)
    }

    private fun open(title: String) {
        // After back the documents list is rebuilt, so the test waits for its rows before
        // clicking.
        waitFor { shown is TourDocumentsScreen && rows.isNotEmpty() }
        click(title)
    }

    private fun click(title: String) {
        // If no row has the title, indexOfFirst gives -1, no view holder is found and !! throws.
        list.findViewHolderForAdapterPosition(rows.indexOfFirst { it.title == title })!!.itemView.performClick()
        settle(100)
    }
}
