package com.solvodex.client.v2.domain.browser

/**
 * The address to open for a document: its downloaded copy when there is one, else the remote URL.
 */
interface UrlProvider {

    /**
     * Returns the url unchanged when no local copy exists.
     */
    fun getUrl(url: String): String
}
