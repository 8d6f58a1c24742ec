package com.solvodex.client.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.solvodex.backend.BackendServer
import com.solvodex.client.R
import com.solvodex.client.base.BaseListScreen
import com.solvodex.client.push.PushDestination
import com.solvodex.client.ui.app.AppActivity
import com.solvodex.client.ui.home.HomeFlow
import com.solvodex.client.ui.my_trips.flow.MyTripsFlow
import com.solvodex.client.v2.di.AppComponent
import io.branch.referral.Branch
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * Anna (user 1 of the backend replacement) signed in by her e-mailed code and synced, the app
 * started and shown home; and the looper, screenshot and Branch helpers of the tests.
 */
class AppDriver(val server: BackendServer) {

    val activity: AppActivity

    init {
        // Order matters: cold start from the snapshot, then sign in, then sync as that user.
        with(AppComponent.factory) {
            // the bundled snapshot, as AppPm loads it before home opens
            coldStartRepository.doColdStart().blockingAwait()
            authRepository.sendMagicLink("anna@example.com").blockingAwait()
            authRepository.signInWithMagicCode(server.outbox().last().substringAfter("magic_code=")).blockingAwait()
            syncRepository.syncData().blockingAwait()
        }
        // started as a tapped chat notification starts it, which needs no answer from Branch
        val launch = Intent(RuntimeEnvironment.getApplication(), AppActivity::class.java)
            .putExtra(PushDestination.ARG_PUSH_DESTINATION, PushDestination.Chat)
        // setup runs the activity through create, start and resume before home is awaited.
        activity = Robolectric.buildActivity(AppActivity::class.java, launch).setup().get()
        waitFor { activity.supportFragmentManager.fragments.any { it is HomeFlow } }
    }

    /** The list screen shown, in the activity or in a flow inside it. */
    val screen: Fragment? get() = activity.supportFragmentManager.listScreens().lastOrNull()

    /**
     * Depth first over resumed fragments, a parent before its children, so the last list screen is
     * the innermost one shown. A fragment that isn't resumed hides its children too.
     */
    private fun FragmentManager.listScreens(): List<Fragment> =
        fragments.filter { it.isResumed }.flatMap { listOf(it).filter { f -> f is BaseListScreen<*, *> } + it.childFragmentManager.listScreens() }

    /** The my-trips tab, tapped in the bottom bar; its flow carries out the navigation of its screens. */
    fun openMyTrips(): MyTripsFlow {
        val home = activity.supportFragmentManager.fragments.single { it is HomeFlow }
        val tabs = home.requireView().findViewById<ViewGroup>(R.id.bottomView)
        (0 until tabs.childCount).map { tabs.getChildAt(it) as TextView }.single { it.text == home.getString(R.string.home_tab_my_trips) }.performClick()
        waitFor { home.childFragmentManager.fragments.any { it is MyTripsFlow && it.isResumed } }
        return home.childFragmentManager.fragments.single { it is MyTripsFlow } as MyTripsFlow
    }

    /** A tap on the back arrow of the screen's toolbar. */
    fun back() {
        (screen!!.requireView().findViewById<ViewGroup>(R.id.toolbarView)).getChildAt(0).performClick()
        // Gives the pop and its animation time to finish before the next lookup of screen.
        settle(100)
    }
}

/** Runs the main looper until [condition] holds (one that throws doesn't hold yet). */
fun waitFor(timeoutMs: Long = 20_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    // The condition is checked before any looper run, so one that already holds returns at once.
    // The timeout is checked only between rounds.
    while (!runCatching(condition).getOrDefault(false)) {
        check(System.currentTimeMillis() < end) { "Timed out" }
        settle(50)
    }
}

/** Runs the main looper, its clock too (animations), while background threads deliver. */
fun settle(ms: Long) {
    val end = System.currentTimeMillis() + ms
    do {
        // idleFor moves the looper's clock 25 ms and runs what falls due, animation frames
        // included. The sleep gives background threads real time to post. The do-while runs at
        // least one round, even for 0 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25))
        Thread.sleep(25)
    } while (System.currentTimeMillis() < end)
}

/** Saves the screen to target/screenshots; the first draw starts the images' cross-fades, the second shows them done. */
fun Activity.screenshot(name: String) {
    val decor = window.decorView
    val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
    decor.draw(Canvas(bitmap))
    settle(500)
    // Cleared to transparent so the second draw doesn't land on pixels of the first.
    bitmap.eraseColor(0)
    decor.draw(Canvas(bitmap))
    // Resolved against the working directory of the test run.
    val out = File("target/screenshots/$name.png").absoluteFile
    out.parentFile!!.mkdirs()
    out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    println("Screenshot: $out")
}

/** Drops Branch's singleton, which outlives the test's Application and would answer no later launch. */
fun dropBranch() = Branch::class.java.getDeclaredField("branchReferral_").apply { isAccessible = true }.set(null, null)
