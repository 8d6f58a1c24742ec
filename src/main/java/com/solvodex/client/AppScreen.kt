/*
 * Lists every destination the navigation can open as one sealed hierarchy, so a `when` over a
 * screen can be exhaustive. Each in-app screen carries its contract's InputData, and the last four
 * hand a phone number, web page, file or video to other apps.
 */
package com.solvodex.client

import com.solvodex.client.navigation.screen.NavigationScreen
import com.solvodex.client.ui.assistant.screen.comments.CommentsScreenContract
import com.solvodex.client.ui.auth.verification.AuthVerificationScreenContract
import com.solvodex.client.ui.explore.screen.ExploreScreenContract
import com.solvodex.client.ui.gallery.GalleryScreenContract
import com.solvodex.client.ui.home.HomeFlowContract
import com.solvodex.client.ui.itinerary_details.ItineraryDetailsScreenContract
import com.solvodex.client.ui.my_trips_details.activity_details.TourActivityDetailsScreenContract
import com.solvodex.client.ui.my_trips_details.details.TourDetailsScreenContract
import com.solvodex.client.ui.my_trips_details.pre_trip.PreTripTypeScreenContract
import com.solvodex.client.ui.my_trips_details.tour_documents.TourDocumentsScreenContract
import com.solvodex.client.ui.top_flow.TopFlowContract
import com.solvodex.client.ui.trip_type.TripTypeScreenContract

/**
 * The app's destinations; each carries the input of its screen.
 */
sealed class AppScreen : NavigationScreen {
    /**
     * Because these are data classes, two destinations with equal input compare equal.
     */
    data class HomeFlow(val inputData: HomeFlowContract.InputData) : AppScreen()
    data class TopFlow(val inputData: TopFlowContract.InputData) : AppScreen()
    data class AuthVerification(val inputData: AuthVerificationScreenContract.InputData) : AppScreen()
    /**
     * GalleryFull and GalleryGrid take the same input type, so only the subclass tells the two
     * destinations apart.
     */
    data class GalleryFull(val inputData: GalleryScreenContract.InputData) : AppScreen()
    data class GalleryGrid(val inputData: GalleryScreenContract.InputData) : AppScreen()
    data class TourDetails(val inputData: TourDetailsScreenContract.InputData) : AppScreen()
    data class TourActivityDetails(val inputData: TourActivityDetailsScreenContract.InputData) : AppScreen()
    data class TourDocuments(val inputData: TourDocumentsScreenContract.InputData) : AppScreen()
    data class PreTripType(val inputData: PreTripTypeScreenContract.InputData) : AppScreen()
    data class TripType(val inputData: TripTypeScreenContract.InputData) : AppScreen()
    data class ItineraryDetails(val inputData: ItineraryDetailsScreenContract.InputData) : AppScreen()
    data class Explore(val inputData: ExploreScreenContract.InputData) : AppScreen()
    /**
     * FindTripSearch and Assistant are singletons with no input, so each has only one instance to
     * compare against.
     */
    object FindTripSearch : AppScreen()
    object Assistant : AppScreen()
    data class Comments(val inputData: CommentsScreenContract.InputData) : AppScreen()

    /** A phone number, in the dialer. */
    data class Dial(val phone: String) : AppScreen()

    /** A web page, shown in a Custom Tab. */
    data class Browser(val url: String, val title: String?) : AppScreen()

    /** A downloaded file, shown by another app. */
    data class ExternalFile(val uri: String, val extension: String) : AppScreen()

    /** A video, played by another app. */
    data class VideoPlayer(val url: String, val title: String?) : AppScreen()
}
