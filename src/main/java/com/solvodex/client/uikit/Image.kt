/*
 * Marker type shared by UI-kit images such as ResourceImage and UrlImage.
 */
package com.solvodex.client.uikit

interface Image
