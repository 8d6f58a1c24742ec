package com.solvodex.client.dev

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.solvodex.backend.BackendServer
import com.solvodex.client.R
import com.solvodex.client.push.PushDestination
import com.solvodex.client.ui.settle
import io.branch.referral.Branch
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * Not a unit test (surefire's default includes don't match the name): the body of `mvn -Prun`.
 * Starts the backend replacement, points Branch at its link service, boots the Application
 * declared in the manifest, starts the manifest's LAUNCHER activity, prints what is on screen and
 * saves a screenshot. Started through [RunApp.main].
 *
 * -Drun.push=chat or -Drun.push=thread:<id>:<title> starts it as a tapped notification would,
 * -Drun.link=<address> (or sign-in:<e-mail>, the sign-in link e-mailed to it) as a tapped link would; -Drun.email=<e-mail> signs in on the app's own
 * screens with the code of the sign-in link the backend sends; -Drun.tap="<text>|<text>" taps, in
 * order, the first view showing each text (or tagged with it) before the screen is taken.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppSession {

    @Test
    fun run() {
        // backend.port overrides the default, which is the port the app's resources point at.
        val backend = BackendServer.start(System.getProperty("backend.port")?.toInt() ?: BackendServer.DEFAULT_PORT)
        try {
            println("Backend     : ${backend.rootUrl()} (operator ${backend.operatorCode()}, links ${backend.tlsRootUrl()})")
            run(backend)
        } finally {
            backend.stop()
        }
    }

    private fun run(backend: BackendServer) {
        // Branch's session start goes to the replacement's link service
        Branch.setAPIUrl(backend.tlsRootUrl())
        val app = RuntimeEnvironment.getApplication()
        println("Application : ${app.javaClass.name} (${app.packageName})")
        // sign-in:<e-mail> is first turned into the link the backend e-mails, then opened like any
        // other link.
        val link = System.getProperty("run.link").orEmpty().let { if (it.startsWith("sign-in:")) signInLink(backend, it.substringAfter(":")) else it }
        val launch = if (link.isEmpty()) {
            // Without a link, the app starts as it would from the launcher.
            app.packageManager.getLaunchIntentForPackage(app.packageName) ?: error("no MAIN/LAUNCHER activity in the manifest")
        } else {
            // setPackage keeps resolution inside this app, and the resolved activity becomes the
            // explicit component.
            Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE).setPackage(app.packageName).apply {
                val activity = app.packageManager.resolveActivity(this, 0)?.activityInfo ?: error("no activity of the manifest opens $link")
                component = ComponentName(activity.packageName, activity.name)
                println("Link        : $link")
            }
        }
        // The push destination is added as an extra to whichever intent was built, link or
        // launcher.
        pushDestination(System.getProperty("run.push"))?.let {
            launch.putExtra(PushDestination.ARG_PUSH_DESTINATION, it)
            println("Push        : $it")
        }
        // The component is always set here: the launch intent comes with one, and the link branch
        // sets it.
        val activityClass = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
        println("Activity    : ${activityClass.name}")
        // setup() takes the activity through create, start and resume, so the first screen is laid
        // out.
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get()
        val decor = activity.window.decorView

        // The outbox size is taken before sending, so only a mail sent after this point counts as
        // the sign-in e-mail.
        System.getProperty("run.email").orEmpty().takeIf { it.isNotEmpty() }?.let { email ->
            val sent = backend.outbox().size
            (await("the sign-in screen") { find(decor) { it is EditText && it.hint?.toString() == app.getString(R.string.top_flow_email_hint) } } as EditText)
                .setText(email)
            tap(decor, app.getString(R.string.top_flow_send_code))
            // Outbox entries read "<e-mail> <link>"; the newest one for this address is used.
            val signInLink = await("the sign-in e-mail to $email") { backend.outbox().drop(sent).lastOrNull { it.startsWith("$email ") } }
                .substringAfter(" ")
            val code = Uri.parse(signInLink).getQueryParameter("magic_code")
            println("Sign-in     : $email, code $code of $signInLink")
            (await("the verification screen") { find(decor) { it is EditText && it.hint?.toString() == app.getString(R.string.auth_verification_code_hint) } } as EditText)
                .setText(code)
            tap(decor, app.getString(R.string.auth_verification_submit))
        }
        // Taps run in the order given; blank parts, as from a trailing "|", are skipped.
        System.getProperty("run.tap").orEmpty().split("|").filter { it.isNotBlank() }.forEach { tap(decor, it.trim()) }
        // Lets pending work run for run.settleMs, 3000 ms unless it is given.
        settle(System.getProperty("run.settleMs", "3000").toLong())
        // what the app handed to other apps (a browser, the dialler, a player)
        generateSequence { shadowOf(app).nextStartedActivity }.forEach { println("Started     : ${it.action} ${it.dataString.orEmpty()}") }

        println("---- screen ----")
        dump(decor, 0)
        println("----------------")

        // the first draw starts the images' cross-fades; the second, past their 300 ms, shows them done
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        settle(500)
        // Cleared so that the second draw is not blended over the first.
        bitmap.eraseColor(0)
        decor.draw(Canvas(bitmap))
        // target/run/screen.png unless run.screenshot is given; missing parent directories are
        // created.
        val out = File(System.getProperty("run.screenshot", "target/run/screen.png")).absoluteFile
        out.parentFile.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot  : $out (${bitmap.width}x${bitmap.height})")
    }

    /** Asks the replacement, as the app does, to e-mail a sign-in link to [email]: the link it prints. */
    private fun signInLink(backend: BackendServer, email: String): String {
        // The same endpoint the app calls: the base URL, the operator code, then
        // /client/auth/magic-link/.
        val connection = URL("${backend.backendBaseUrl()}${backend.operatorCode()}/client/auth/magic-link/").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write("""{"email": "$email"}""".toByteArray()) }
        check(connection.responseCode == 200) { "no sign-in link for $email (${connection.responseCode})" }
        // Takes the newest outbox entry, so no other mail may be sent in between.
        return backend.outbox().last().substringAfter(" ")
    }

    private fun pushDestination(value: String?): PushDestination? = when {
        value.isNullOrEmpty() -> null
        value == "chat" -> PushDestination.Chat
        // limit 3 keeps colons inside the title. thread:42:a:b gives id 42 and title "a:b", and
        // thread:42 gives a null title.
        value.startsWith("thread:") -> value.split(":", limit = 3).let {
            PushDestination.Thread(it[1].toInt(), it.getOrNull(2))
        }
        else -> error("run.push: chat or thread:<id>:<title>, not $value")
    }

    /** Taps the first shown view with this text, or tagged with it (a toolbar icon), that can be tapped (itself or the view that holds it). */
    private fun tap(decor: View, text: String) {
        // A match also needs a clickable view at or above it, so a label inside a button counts.
        val view = await("a view showing \"$text\"") { find(decor) { (it is TextView && it.text.contains(text) || it.tag == text) && clickable(it) != null } }
        clickable(view)!!.performClick()
        println("Tapped      : $text")
    }

    /**
     * Walks up the parents until one is clickable; null if none up to the root is.
     */
    private fun clickable(v: View?): View? = if (v == null || v.isClickable) v else clickable(v.parent as? View)

    private fun find(v: View, match: (View) -> Boolean): View? {
        // A hidden view's whole subtree is skipped, so hidden views are never matched or tapped.
        if (v.visibility != View.VISIBLE) return null
        if (match(v)) return v
        // Depth-first, children in order: the first match in that order wins.
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), match)?.let { return it }
        return null
    }

    /** runs the main looper until [value] gives non-null (at most 30 s) */
    private fun <T : Any> await(what: String, value: () -> T?): T {
        // Checks every 100 ms of looper time for up to 30 s, then fails naming what was awaited.
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end) {
            settle(100)
            value()?.let { return it }
        }
        error("$what did not appear")
    }

    private fun dump(v: View, depth: Int) {
        if (v.visibility != View.VISIBLE) return
        // An id without a resource entry name prints nothing instead of failing the dump.
        val id = if (v.id != View.NO_ID) runCatching { "#" + v.resources.getResourceEntryName(v.id) }.getOrDefault("") else ""
        val text = if (v is TextView) "  \"${v.text}\"" else ""
        // The root is printed only if it shows text, which keeps the dump to the content.
        if (depth > 0 || text.isNotEmpty()) println("  ".repeat(depth) + v.javaClass.simpleName + id + text)
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1)
    }
}
