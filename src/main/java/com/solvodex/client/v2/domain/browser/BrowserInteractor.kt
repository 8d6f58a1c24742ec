package com.solvodex.client.v2.domain.browser

import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import com.solvodex.client.base.ContextProvider
import com.solvodex.client.ui.app.CustomTabsSessionHolder

/** Something that can warm up a page before it is opened, e.g. a bound Custom Tabs session. */
interface UrlPreloader {
    fun preload(url: String)
}

/**
 * Opens web pages in a Custom Tab, on the session the current activity bound when there is one,
 * so pages preloaded on it open at once.
 */
class BrowserInteractor(
    private val sessionHolder: CustomTabsSessionHolder,
    private val contextProvider: ContextProvider,
) {
    /**
     * Null until someone sets it. preload does nothing while it is null.
     */
    var urlPreloader: UrlPreloader? = null

    fun preload(url: String) {
        urlPreloader?.preload(url)
    }

    fun open(url: String) {
        // Without a bound session, the tab opens without any preloaded page.
        val builder = sessionHolder.session?.let { CustomTabsIntent.Builder(it) } ?: CustomTabsIntent.Builder()
        val customTabsIntent = builder.build()
        // started from the application context, so the tab needs a task of its own
        customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // This throws ActivityNotFoundException when no app on the device can handle the link.
        customTabsIntent.launchUrl(contextProvider.get(), Uri.parse(url))
    }
}
