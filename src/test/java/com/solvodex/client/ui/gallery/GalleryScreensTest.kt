/*
 * Opens a tour activity's details through AppDriver and the router, taps its image slider, and
 * follows the gallery grid, the full-screen pager and a video launch against a BackendServer. The
 * expected images come from the data repository's tour model, sorted by sequence. Each screen is
 * checked to show that many items, in that order. list reads the item RecyclerView of AppDriver's
 * current screen on every access, so after each navigation it refers to the new screen. Images
 * count as loaded by their drawable type, and the swipe is built from synthesised touch events.
 */
package com.solvodex.client.ui.gallery

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.TransitionDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solvodex.backend.BackendServer
import com.solvodex.client.AppScreen
import com.solvodex.client.R
import com.solvodex.client.ui.AppDriver
import com.solvodex.client.ui.screenshot
import com.solvodex.client.ui.settle
import com.solvodex.client.ui.waitFor
import com.solvodex.client.ui.gallery.gallery_fullscreen.GalleryFullScreen
import com.solvodex.client.ui.gallery.gallery_grid.GalleryGridScreen
import com.solvodex.client.ui.my_trips_details.activity_details.TourActivityDetailsScreen
import com.solvodex.client.ui.my_trips_details.activity_details.TourActivityDetailsScreenContract
import com.solvodex.client.uikit.image_slider.ImageSliderView
import com.solvodex.client.v2.di.AppComponent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.util.concurrent.TimeUnit

/** The gallery of an activity of Anna's tour, from its details' image slider: three photos and a video. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class GalleryScreensTest {

    /**
     * A fresh server and driver per test. tearDown finishes the activity and stops the server.
     */
    private lateinit var server: BackendServer
    private lateinit var app: AppDriver

    private val activity get() = app.activity
    private val shown get() = app.screen
    /**
     * Throws while no screen is shown, so every use follows a wait for the expected screen.
     */
    private val list get() = shown!!.requireView().findViewById<RecyclerView>(R.id.itemsView)

    @Before
    fun setUp() {
        server = BackendServer.start(BackendServer.DEFAULT_PORT)
        app = AppDriver(server)
    }

    @After
    fun tearDown() {
        activity.finish()
        server.stop()
    }

    @Test
    fun gridOpensPhotosFullScreenAndVideosInAPlayer() {
        // the Sintra walk (tour activity 31 of Anna's April tour) has three photos and a video
        val slot = AppComponent.factory.dataRepository.observeTourModel(1)
            .filter { it.content != null }.timeout(10, TimeUnit.SECONDS).blockingFirst().content!!
            .tour.tourDays!!.flatMap { it.tourTimeSlots.orEmpty() }.first { it.tourTimeSlotId == 21 }
        val place = slot.activities!!.first { it.tourActivityId == 31 }.activity
        // Sorted by sequence, the order the slider and gallery are expected to follow.
        val images = place.images!!.sortedBy { it.sequence }
        // At least three, because the test taps the third image.
        assertTrue(images.size >= 3)
        // Navigates by router straight to activity 31 in slot 21 of tour 1, without tapping
        // through the trip screens.
        app.openMyTrips().presentationModel.router.navigateTo(AppScreen.TourActivityDetails(TourActivityDetailsScreenContract.InputData(1, 21, 31, false)))
        // Waits until the details screen's slider holds one page per image.
        waitFor { shown is TourActivityDetailsScreen && shown!!.requireView().slider()?.pager?.adapter?.itemCount == images.size }

        // the slider's third image tapped
        val slider = shown!!.requireView().slider()!!
        // Scrolled so position 2 is laid out and has a view holder to tap.
        slider.pager.scrollToPosition(2)
        settle(200)
        slider.pager.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val tapped = images[2]
        // The grid opens with every image. The check below then requires the tapped image, index
        // 2, to be fully visible without any scrolling by the test.
        waitFor { shown is GalleryGridScreen && list.adapter!!.itemCount == images.size }
        settle(300)
        val grid = list.layoutManager as LinearLayoutManager
        assertTrue(images.indexOf(tapped) in grid.findFirstCompletelyVisibleItemPosition()..grid.findLastCompletelyVisibleItemPosition())
        // Waits for the first cell's image to load before the screenshot.
        waitFor { shownImage(0) }
        app.activity.screenshot("gallery-grid")

        // a photo opens full screen on itself; a swipe shows the next, a tap hides and shows the controls
        val photo = images.indexOfFirst { !it.hasVideo }
        list.findViewHolderForAdapterPosition(photo)!!.itemView.performClick()
        waitFor { shown is GalleryFullScreen && list.adapter!!.itemCount == images.size }
        settle(300)
        val pager = list.layoutManager as LinearLayoutManager
        // The pager must open on the tapped photo itself, not on the first page.
        assertEquals(photo, pager.findFirstCompletelyVisibleItemPosition())
        // After the swipe, the next page must become the first fully visible one.
        swipeLeft(list)
        waitFor { pager.findFirstCompletelyVisibleItemPosition() == photo + 1 }
        val toolbar = shown!!.requireView().findViewById<View>(R.id.toolbarView)
        // The first tap hides the toolbar and the second shows it again.
        list.findViewHolderForAdapterPosition(photo + 1)!!.itemView.performClick()
        waitFor { toolbar.visibility == View.GONE }
        list.findViewHolderForAdapterPosition(photo + 1)!!.itemView.performClick()
        waitFor { toolbar.visibility == View.VISIBLE }
        waitFor { shownImage(photo + 1) }
        app.activity.screenshot("gallery-full")

        // back on the grid, a video starts the player with its address
        app.back()
        waitFor { shown is GalleryGridScreen && list.adapter!!.itemCount == images.size }
        // The first image with a video. Tapping it starts an external player instead of the
        // full-screen pager.
        val video = images.indexOfFirst { it.hasVideo }
        list.findViewHolderForAdapterPosition(video)!!.itemView.performClick()
        settle(300)
        // Robolectric records the intent the activity started, and nextStartedActivity pops it.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(images[video].videoUrl, started.dataString)
        // Only the MIME type's video/ prefix is checked.
        assertTrue(started.type!!.startsWith("video/"))
    }

    /**
     * Depth-first: returns the view itself if it is a slider, otherwise the first slider found
     * among its descendants, or null.
     */
    private fun View.slider(): ImageSliderView? =
        this as? ImageSliderView ?: (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).slider() } }

    /** The cell or page at [position] shows its image from the backend (cross-faded from the loader). */
    private fun shownImage(position: Int) =
        list.findViewHolderForAdapterPosition(position)?.itemView?.findViewById<ImageView>(R.id.imageView)?.drawable
            .let { it is TransitionDrawable || it is BitmapDrawable }

    /** A quick drag from right to left, as a finger flings to the next page. */
    private fun swipeLeft(view: View) {
        // Half the height keeps the whole drag on one horizontal line through the middle of the
        // view.
        val y = view.height / 2f
        // One downTime is shared by every event of the gesture, and each event's time is that
        // start plus its offset.
        val start = SystemClock.uptimeMillis()
        // Each event is dispatched to the view and then recycled.
        fun event(action: Int, t: Long, x: Float) =
            MotionEvent.obtain(start, start + t, action, x, y, 0).also { view.dispatchTouchEvent(it); it.recycle() }
        // Down at 90% of the width, then five moves 10 ms apart of 15% each: 75%, 60%, 45%, 30%
        // and 15%. That covers 75% of the width in 50 ms.
        event(MotionEvent.ACTION_DOWN, 0, view.width * 0.9f)
        (1..5).forEach { event(MotionEvent.ACTION_MOVE, it * 10L, view.width * (0.9f - it * 0.15f)) }
        // Up at 60 ms at the last move's x, so the release adds no distance and the moves alone
        // set the fling speed.
        event(MotionEvent.ACTION_UP, 60, view.width * 0.15f)
    }
}
