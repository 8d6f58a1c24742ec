/*
 * Presentation model for the gallery grid. It combines the image settings stream with the network
 * status, builds a DomainState from the input data on each emission, and maps it through
 * stateMapper. The mapped title and items are pushed into their states, and a scroll to the
 * selected image is commanded at most once. Item clicks and overlay taps lead either to the video
 * player or to the full-screen gallery, opened at the tapped image.
 */
package com.solvodex.client.ui.gallery.gallery_grid

import com.solvodex.client.AppScreen.GalleryFull
import com.solvodex.client.analytics.AnalyticsScreen
import com.solvodex.client.analytics.ScreenEvent
import com.solvodex.client.base.BaseListPm
import com.solvodex.client.base.NetworkStatusProvider
import com.solvodex.client.base.ScreenStateMapper
import com.solvodex.client.base.Services
import com.solvodex.client.items.ItemClicked
import com.solvodex.client.items.ItemEvent
import com.solvodex.client.ui.common.items.ImageItem
import com.solvodex.client.ui.common.items.ImageItem.OverlayImageClicked
import com.solvodex.client.ui.common.items.ImageItem.Parcel
import com.solvodex.client.ui.gallery.GalleryScreenContract.DomainState
import com.solvodex.client.ui.gallery.GalleryScreenContract.InputData
import com.solvodex.client.ui.gallery.GalleryScreenContract.UiState
import com.solvodex.client.v2.UrlResolver
import com.solvodex.client.v2.domain.model.ImageWrapper
import com.solvodex.client.v2.domain.repository.DataRepository
import com.solvodex.client.v2.toScreen
import io.reactivex.rxkotlin.Observables
import me.dmdev.rxpm.command
import me.dmdev.rxpm.state

internal class GalleryGridScreenPm(
    private val networkStatusProvider: NetworkStatusProvider,
     private val urlResolver: UrlResolver,
    private val dataRepository: DataRepository,
    private val stateMapper: ScreenStateMapper<DomainState, UiState>,
    inputData: InputData,
    services: Services,
) : BaseListPm<InputData>(inputData, services), AnalyticsScreen {

    val titleState = state<String>()

    val scrollToIndexCommand = command<Int>()

    /**
     * Once set, later emissions such as a network status change do not scroll the grid again.
     */
    private val scrolledToIndexState = state(false)

    override val screenEvent: ScreenEvent
        get() = ScreenEvent("GalleryGrid")

    /**
     * combineLatest waits until both the settings and the network status have emitted. After that
     * it emits again whenever either one changes, and each emission rebuilds the whole list.
     */
    private val domainState = state<DomainState> {
        Observables.combineLatest(
            dataRepository.observeImageSettings(),
            networkStatusProvider.observeNetworkStatus()
        )
            .map { (settings, isOnline) ->
                DomainState(
                    title = inputData.title,
                    selectedImage = inputData.selectedImage,
                    controlVisible = false,
                    images = inputData.images,
                    settings = settings,
                    isOnline = isOnline
                )
            }
            .doOnNext {
                // The mapping runs as a side effect inside the state's stream, so items and title
                // update only while this state is subscribed.
                stateMapper.mapState(it).also { state ->
                    titleState accept state.title
                    itemsState accept state.items
                    // The first emission with a non-null index scrolls the grid. If settings
                    // arrive with the selected image at index 4, the command sends 4 once and the
                    // flag then blocks repeats.
                    if (state.currentIndex != null && !scrolledToIndexState.value) {
                        scrollToIndexCommand accept state.currentIndex
                        scrolledToIndexState accept true
                    }
                }
            }
    }

    override fun onItemEvent(event: ItemEvent) {
        when (event) {
            is ItemClicked -> {
                // Only Overlay items carry a parcel, so clicks on any other item type are ignored.
                if (event.item is ImageItem.Overlay) {
                    handleImageClicked(event.item.parcel)
                }
            }

            is OverlayImageClicked -> handleImageClicked(event.parcel)
        }
    }

    private fun handleImageClicked(parcel: Parcel?) {
        // A null parcel, or a parcel whose value is not an ImageWrapper, leads to no navigation.
        val image = parcel?.value as? ImageWrapper
        if (image != null) {
            if (image.hasVideo) {
                // This relies on videoUrl being set whenever hasVideo is true.
                navigateToVideoPlayer(image.videoUrl!!)
            } else {
                navigateToFullScreenGallery(image)
            }
        }
    }

    private fun navigateToFullScreenGallery(image: ImageWrapper) {
        // Copying keeps the title and image list and only replaces the selection, so the
        // full-screen mapper can work out the starting index.
        router.navigateTo(GalleryFull(inputData.copy(selectedImage = image)))
    }

    private fun navigateToVideoPlayer(url: String) {
        // The resolved result is converted to a screen with toScreen and then pushed onto the
        // router.
        urlResolver.resolve(url, null, false).run { router.navigateTo(toScreen()) }
    }
}
