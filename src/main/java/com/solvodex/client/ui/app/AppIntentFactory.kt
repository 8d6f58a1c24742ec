package com.solvodex.client.ui.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.browser.customtabs.CustomTabsIntent
import com.solvodex.client.AppScreen
import com.solvodex.client.navigation.screen.NavigationScreen
import com.solvodex.client.v2.di.AppComponent

/** Intents for the screens that other apps show: web pages, downloaded files, media. */
object AppIntentFactory {

    /**
     * Any screen not listed throws IllegalArgumentException. For a file, an extension MimeTypeMap
     * does not know gives a null type. The read grant lets the viewer open the app's content URI.
     */
    fun getIntent(context: Context, screen: NavigationScreen): Intent = when (screen) {
        // a Custom Tab on the session AppActivity bound, so preloaded pages open at once
        is AppScreen.Browser -> (AppComponent.factory.sessionHolder.session
            ?.let { CustomTabsIntent.Builder(it) } ?: CustomTabsIntent.Builder())
            .build().intent.setData(Uri.parse(screen.url))
        is AppScreen.ExternalFile -> Intent(Intent.ACTION_VIEW)
            .setDataAndType(Uri.parse(screen.uri), MimeTypeMap.getSingleton().getMimeTypeFromExtension(screen.extension))
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        is AppScreen.VideoPlayer -> Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(screen.url), "video/*")
        is AppScreen.Dial -> Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", screen.phone, null))
        else -> throw IllegalArgumentException("No activity shows $screen")
    }
}
