package com.solvodex.client.v2

import com.solvodex.client.AppScreen
import com.solvodex.client.navigation.screen.NavigationScreen

/**
 * Decides how a URL is opened: played, shown from its downloaded copy or opened in the browser.
 */
interface UrlResolver {

    /**
     * openInBrowser skips the other choices.
     */
    fun resolve(url: String, title: String?, openInBrowser: Boolean): Resolved

    sealed class Resolved {

        /**
         * Audio and video stay on their remote url, even when a downloaded copy exists.
         */
        data class Media(val url: String, val title: String?) : Resolved()

        /**
         * uri is a content URI of the downloaded copy that other apps may read.
         */
        data class File(val uri: String, val extension: String) : Resolved()

        data class Web(val url: String, val title: String?) : Resolved()
    }
}

/**
 * Audio results open in the video player too, since both are Media.
 */
fun UrlResolver.Resolved.toScreen(): NavigationScreen = when (this) {
    is UrlResolver.Resolved.Media -> AppScreen.VideoPlayer(url, title)
    is UrlResolver.Resolved.File -> AppScreen.ExternalFile(uri, extension)
    is UrlResolver.Resolved.Web -> AppScreen.Browser(url, title)
}
