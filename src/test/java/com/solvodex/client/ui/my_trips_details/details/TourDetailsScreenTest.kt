package com.solvodex.client.ui.my_trips_details.details

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.solvodex.backend.BackendServer
import com.solvodex.client.App
import com.solvodex.client.R
import com.solvodex.client.items.ItemsAdapter
import com.solvodex.client.ui.app.AppActivity
import com.solvodex.client.ui.common.items.CardActivityItem
import com.solvodex.client.ui.common.items.MyTripAlternativesItem
import com.solvodex.client.ui.common.items.MyTripTitleItem
import com.solvodex.client.uikit.map.MarkersMapView
import com.solvodex.client.uikit.tab_layout.TabLayout
import com.solvodex.client.v2.di.AppComponent
import io.branch.referral.Branch
import java.io.File
import java.net.URL
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/**
 * Anna's tour 1 of the backend replacement (two days; slot 21 with the alternatives 31 and 32;
 * Tom, the guide, with a position), opened from her trips list as the app starts.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class TourDetailsScreenTest {

    private lateinit var activity: FragmentActivity

    private val app get() = RuntimeEnvironment.getApplication() as App
    private val factory get() = AppComponent.factory
    private fun list() = activity.findViewById<RecyclerView>(R.id.itemsView)
    private fun items() = (list().adapter as ItemsAdapter).let { adapter -> (0 until adapter.itemCount).map { adapter.getItem(it) } }
    private fun alternatives() = items().filterIsInstance<MyTripAlternativesItem>().first()
    private fun markers() = activity.findViewById<MarkersMapView>(R.id.mapView).markers.markers.map { it.itemId }
    private fun tab(index: Int) = (activity.findViewById<TabLayout>(R.id.tabsView).getChildAt(0) as ViewGroup).getChildAt(index) as TextView

    @Before
    fun setUp() {
        Branch.setAPIUrl(server.tlsRootUrl())
        factory.authRepository.sendMagicLink("anna@example.com").blockingAwait()
        factory.authRepository.signInWithMagicCode(server.outbox().last().substringAfter("magic_code=")).blockingAwait()
        factory.syncRepository.syncData().blockingAwait()
        activity = Robolectric.buildActivity(AppActivity::class.java).setup().get()
        // the trips list of the home's my-trips tab
        waitFor { items().any { (it as? CardActivityItem.Activity)?.title == "Portugal on foot, April" } }
        val tour = items().indexOfFirst { (it as? CardActivityItem.Activity)?.title == "Portugal on foot, April" }
        list().findViewHolderForAdapterPosition(tour)!!.itemView.performClick()
        waitFor { items().any { it is MyTripAlternativesItem } && 42 in markers() }
    }

    @After
    fun tearDown() {
        activity.finish()
        // the SDK's singleton would outlive this test's Application (its shutDown would break a request under way)
        dropBranch()
    }

    @Test
    fun showsTheDaysAsTabsAndChoosesAnAlternative() {
        assertEquals(listOf("SAT 4/10", "SUN 4/11"), listOf(tab(0).text.toString(), tab(1).text.toString()))
        assertEquals("Sintra", items().filterIsInstance<MyTripTitleItem>().single().text)
        assertEquals(listOf<Any>(31, 32, 42), markers())
        screenshot("tour")

        tab(1).performClick()
        waitFor { items().filterIsInstance<MyTripTitleItem>().single().text == "Porto" }
        assertEquals(listOf<Any>(33, 42), markers())

        tab(0).performClick()
        waitFor { chooseView(1).isShown }
        val other = 1 - alternatives().selectedPosition
        chooseView(other).performClick()
        waitFor { alternatives().selectedPosition == other }
        waitFor { serverSelects(31 + other) }
    }

    @Test
    fun activityDetailsChooseAnAlternativeOnlyOnline() {
        // the alternative not chosen yet (the tests share the server)
        val other = 1 - alternatives().selectedPosition
        card(other).performClick()
        waitFor { activity.findViewById<View>(R.id.bottomBarView)?.visibility == View.VISIBLE }
        screenshot("activity")
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivity.activeNetworkInfo
        shadowOf(connectivity).setActiveNetworkInfo(null)
        activity.findViewById<View>(R.id.bottomBarView).performClick()
        settle(300)
        assertEquals(app.getString(R.string.tour_choose_offline), ShadowToast.getTextOfLatestToast())

        shadowOf(connectivity).setActiveNetworkInfo(network)
        activity.findViewById<View>(R.id.bottomBarView).performClick()
        waitFor { activity.findViewById<View>(R.id.bottomBarView).visibility == View.GONE }
        waitFor { serverSelects(31 + other) }
    }

    companion object {
        private lateinit var server: BackendServer
        private fun dropBranch() = Branch::class.java.getDeclaredField("branchReferral_").apply { isAccessible = true }.set(null, null)

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            server = BackendServer.start(BackendServer.DEFAULT_PORT)
            dropBranch()
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = server.stop()
    }

    private fun alternativesView() = list().findViewHolderForAdapterPosition(items().indexOfFirst { it is MyTripAlternativesItem })!!
        .itemView.findViewById<RecyclerView>(R.id.alternativesView)

    private fun card(index: Int) = alternativesView().findViewHolderForAdapterPosition(index)!!.itemView

    private fun chooseView(index: Int) = card(index).findViewById<View>(R.id.chooseView)

    /** What the server holds for Anna: whether tour activity [id] is chosen. */
    private fun serverSelects(id: Int): Boolean {
        val connection = URL("${server.backendBaseUrl()}${server.operatorCode()}/client/sync/?after=0&type=tour").openConnection()
        connection.setRequestProperty("Authorization", "Token ${factory.authStorage.accessToken}")
        val body = connection.getInputStream().reader().readText()
        return Regex("\"id\":$id,[^{}]*\"is_selected\":true").containsMatchIn(body)
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!runCatching(condition).getOrDefault(false)) {
            check(System.currentTimeMillis() < end) { "Timed out" }
            settle(50)
        }
    }

    private fun settle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(25)
        } while (System.currentTimeMillis() < end)
    }

    private fun screenshot(name: String) {
        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val out = File("target/screenshots/$name.png").absoluteFile
        out.parentFile!!.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: $out")
    }
}
