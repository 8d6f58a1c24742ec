package com.solvodex.client

import com.solvodex.client.navigation.screen.NavigationScreen
import com.solvodex.client.ui.auth.verification.AuthVerificationScreenContract
import com.solvodex.client.ui.gallery.GalleryScreenContract
import com.solvodex.client.ui.home.HomeFlowContract
import com.solvodex.client.ui.top_flow.TopFlowContract

/**
 * The app's destinations; each carries the input of its screen.
 */
sealed class AppScreen : NavigationScreen {
    data class HomeFlow(val inputData: HomeFlowContract.InputData) : AppScreen()
    data class TopFlow(val inputData: TopFlowContract.InputData) : AppScreen()
    data class AuthVerification(val inputData: AuthVerificationScreenContract.InputData) : AppScreen()
    data class GalleryFull(val inputData: GalleryScreenContract.InputData) : AppScreen()

    /** A web page, shown in a Custom Tab. */
    data class Browser(val url: String, val title: String?) : AppScreen()

    /** A downloaded file, shown by another app. */
    data class ExternalFile(val uri: String, val extension: String) : AppScreen()

    /** A video, played by another app. */
    data class VideoPlayer(val url: String, val title: String?) : AppScreen()
}
