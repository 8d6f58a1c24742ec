package com.solvodex.client.ui

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.solvodex.backend.BackendServer
import com.solvodex.client.R
import com.solvodex.client.base.BaseListScreen
import com.solvodex.client.push.PushDestination
import com.solvodex.client.ui.app.AppActivity
import com.solvodex.client.ui.home.HomeFlow
import com.solvodex.client.v2.di.AppComponent
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * Anna (user 1 of the backend replacement) signed in by her e-mailed code and synced, the app
 * started and shown home.
 */
class AppDriver(val server: BackendServer) {

    val activity: AppActivity

    init {
        with(AppComponent.factory) {
            authRepository.sendMagicLink("anna@example.com").blockingAwait()
            authRepository.signInWithMagicCode(server.outbox().last().substringAfter("magic_code=")).blockingAwait()
            syncRepository.syncData().blockingAwait()
        }
        // started as a tapped chat notification starts it, which needs no answer from Branch
        val launch = Intent(RuntimeEnvironment.getApplication(), AppActivity::class.java)
            .putExtra(PushDestination.ARG_PUSH_DESTINATION, PushDestination.Chat)
        activity = Robolectric.buildActivity(AppActivity::class.java, launch).setup().get()
        waitFor { activity.supportFragmentManager.fragments.any { it is HomeFlow } }
    }

    /** The list screen shown, in the activity or in a flow inside it. */
    val screen: Fragment? get() = activity.supportFragmentManager.listScreens().lastOrNull()

    private fun FragmentManager.listScreens(): List<Fragment> =
        fragments.filter { it.isResumed }.flatMap { listOf(it).filter { f -> f is BaseListScreen<*, *> } + it.childFragmentManager.listScreens() }

    /** A tap on the back arrow of the screen's toolbar. */
    fun back() {
        (screen!!.requireView().findViewById<ViewGroup>(R.id.toolbarView)).getChildAt(0).performClick()
        settle(100)
    }

    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Timed out" }
            settle(50)
        }
    }

    /** Runs the main looper, its clock too (animations), while background threads deliver. */
    fun settle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25))
            Thread.sleep(25)
        } while (System.currentTimeMillis() < end)
    }

    fun screenshot(name: String) {
        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val out = File("target/screenshots/$name.png").absoluteFile
        out.parentFile!!.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: $out")
    }
}
