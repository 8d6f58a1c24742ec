package com.solvodex.client.dev

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.solvodex.client.push.PushDestination
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Not a unit test (surefire's default includes don't match the name): the body of `mvn -Prun`.
 * Boots the Application declared in the manifest, starts the manifest's LAUNCHER activity,
 * prints what is on screen and saves a screenshot. Started through [RunApp.main].
 *
 * -Drun.push=chat or -Drun.push=thread:<id>:<title> starts it as a tapped notification would.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppSession {

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        println("Application : ${app.javaClass.name} (${app.packageName})")
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: error("no MAIN/LAUNCHER activity in the manifest")
        pushDestination(System.getProperty("run.push"))?.let {
            launch.putExtra(PushDestination.ARG_PUSH_DESTINATION, it)
            println("Push        : $it")
        }
        val activityClass = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
        println("Activity    : ${activityClass.name}")
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get()
        settle(System.getProperty("run.settleMs", "8000").toLong())

        println("---- screen ----")
        dump(activity.window.decorView, 0)
        println("----------------")

        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val out = File(System.getProperty("run.screenshot", "target/run/screen.png")).absoluteFile
        out.parentFile.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot  : $out (${bitmap.width}x${bitmap.height})")
    }

    private fun pushDestination(value: String?): PushDestination? = when {
        value.isNullOrEmpty() -> null
        value == "chat" -> PushDestination.Chat
        value.startsWith("thread:") -> value.split(":", limit = 3).let {
            PushDestination.Thread(it[1].toInt(), it.getOrNull(2))
        }
        else -> error("run.push: chat or thread:<id>:<title>, not $value")
    }

    /** run the main looper (and give background threads, e.g. Room/Rx, time to deliver) */
    private fun settle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(25)
        } while (System.currentTimeMillis() < end)
    }

    private fun dump(v: View, depth: Int) {
        if (v.visibility != View.VISIBLE) return
        val id = if (v.id != View.NO_ID) runCatching { "#" + v.resources.getResourceEntryName(v.id) }.getOrDefault("") else ""
        val text = if (v is TextView) "  \"${v.text}\"" else ""
        if (depth > 0 || text.isNotEmpty()) println("  ".repeat(depth) + v.javaClass.simpleName + id + text)
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1)
    }
}
