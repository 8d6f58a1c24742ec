/*
 * Watches navigation messages before they are handled and logs an ExternalLinkEvent whenever a
 * Browser screen is opened forward or as a new root.
 */
package com.solvodex.client.analytics_cp

import com.solvodex.client.AppScreen
import com.solvodex.client.analytics.Analytics
import com.solvodex.client.analytics.ExternalLinkEvent
import com.solvodex.client.base.ScreenInfoHolder
import com.solvodex.client.navigation.base.NavigationMessage
import com.solvodex.client.navigation.base.NavigationMessageInterceptor

/** Tracks each web page opened in the browser, with the screen it was opened from; consumes nothing. */
class BrowserMessageInterceptor(
    private val screenInfoHolder: ScreenInfoHolder,
    private val analytics: Analytics,
) : NavigationMessageInterceptor {

    override fun intercept(message: NavigationMessage): Boolean {
        // Back carries no screen, so only Forward and NewRoot can yield a Browser.
        val screen = when (message) {
            is NavigationMessage.Forward -> message.screen
            is NavigationMessage.NewRoot -> message.screen
            NavigationMessage.Back -> null
        }
        // The screen name is read before the browser opens, so it names the page's origin. A null
        // name leaves the screen param out.
        if (screen is AppScreen.Browser) analytics.track(ExternalLinkEvent(screen.url, screenInfoHolder.screen))
        // Returning false lets the message go on to its handler.
        return false
    }
}
