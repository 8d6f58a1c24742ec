/*
 * Turns the gallery input, the image settings and the network status into list items and a title
 * for the full-screen gallery. The three sources are combined, so any change rebuilds the whole
 * state. A tap on any item flips controlVisibleState, which feeds back into the same combination.
 * A one-shot flag makes the first scroll to the selected image happen only once.
 */
package com.solvodex.client.ui.gallery.gallery_fullscreen

import com.solvodex.client.analytics.AnalyticsScreen
import com.solvodex.client.analytics.ScreenEvent
import com.solvodex.client.base.BaseListPm
import com.solvodex.client.base.NetworkStatusProvider
import com.solvodex.client.base.ScreenStateMapper
import com.solvodex.client.base.Services
import com.solvodex.client.items.ItemClicked
import com.solvodex.client.items.ItemEvent
import com.solvodex.client.ui.gallery.GalleryScreenContract.DomainState
import com.solvodex.client.ui.gallery.GalleryScreenContract.InputData
import com.solvodex.client.ui.gallery.GalleryScreenContract.UiState
import com.solvodex.client.v2.domain.repository.DataRepository
import io.reactivex.rxkotlin.Observables
import me.dmdev.rxpm.command
import me.dmdev.rxpm.state

/** The images one page each, starting on the selected one; a tap shows or hides the controls. */
internal class GalleryFullScreenPm(
    private val networkStatusProvider: NetworkStatusProvider,
    private val dataRepository: DataRepository,
    private val stateMapper: ScreenStateMapper<DomainState, UiState>,
    inputData: InputData,
    services: Services,
) : BaseListPm<InputData>(inputData, services), AnalyticsScreen {

    override val screenEvent: ScreenEvent
        get() = ScreenEvent("GalleryFull")

    val titleState = state<String>()

    val controlVisibleState = state(true)

    val scrollToIndexCommand = command<Int>()

    /**
     * Becomes true after the first scroll and is never reset.
     */
    private val scrolledToIndexState = state(false)

    private val uiState = state {
        // combineLatest emits only after all three sources have emitted. controlVisibleState
        // starts at true, so the two repository and network streams gate the first state.
        Observables.combineLatest(
            dataRepository.observeImageSettings(),
            networkStatusProvider.observeNetworkStatus(),
            controlVisibleState.observable
        ) { settings, isOnline, controlVisible ->
            stateMapper.mapState(
                DomainState(inputData.title, controlVisible, inputData.images, inputData.selectedImage, settings, isOnline)
            )
        }
            .doOnNext { state ->
                titleState accept state.title
                itemsState accept state.items
                // the selected page is shown once; later states keep the page the user swiped to
                if (state.currentIndex != null && !scrolledToIndexState.value) {
                    scrollToIndexCommand accept state.currentIndex
                    scrolledToIndexState accept true
                }
            }
    }

    override fun onItemEvent(event: ItemEvent) {
        // Any click on any item toggles the controls, so two taps bring them back.
        if (event is ItemClicked) controlVisibleState accept !controlVisibleState.value
    }
}
