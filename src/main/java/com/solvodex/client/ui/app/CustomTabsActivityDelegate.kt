package com.solvodex.client.ui.app

import android.app.Activity
import android.content.ComponentName
import android.net.Uri
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsServiceConnection
import com.solvodex.client.v2.domain.browser.UrlPreloader

/**
 * Binds the browser's Custom Tabs service while the activity runs and keeps its session in
 * [sessionHolder]; pages asked for with [preload] are fetched ahead on that session.
 */
class CustomTabsActivityDelegate(
    private val sessionHolder: CustomTabsSessionHolder,
) : UrlPreloader {

    private var connection: CustomTabsServiceConnection? = null

    fun onStart(activity: Activity) {
        // Already bound: starting again must not bind a second connection.
        if (connection != null) return
        // null when no installed browser supports Custom Tabs: pages then open without a session
        val packageName = CustomTabsClient.getPackageName(activity, null) ?: return
        val connection = object : CustomTabsServiceConnection() {
            override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
                // Warming up now shortens the first page's start.
                client.warmup(0)
                sessionHolder.session = client.newSession(null)
            }

            override fun onServiceDisconnected(name: ComponentName) {
                sessionHolder.session = null
                // Clearing the connection lets the next onStart bind again.
                this@CustomTabsActivityDelegate.connection = null
            }
        }
        // A failed bind leaves connection null, so the next onStart tries again.
        if (CustomTabsClient.bindCustomTabsService(activity, packageName, connection)) {
            this.connection = connection
        }
    }

    override fun preload(url: String) {
        // With no session yet, nothing is fetched ahead and the page loads when it is opened.
        sessionHolder.session?.mayLaunchUrl(Uri.parse(url), null, null)
    }
}
