/*
 * Loads one itinerary by the id in its input and keeps it, together with the network status, in
 * domainState. Each domain change is mapped once and fanned out to the title, the menu, the bottom
 * bar and the items. progressState shows only before the first content arrives. Clicks come back
 * here: slider images open the gallery grid, the bottom bar runs the operator's call to action,
 * and menu entries copy or dial a phone.
 */
package com.solvodex.client.ui.itinerary_details

import com.solvodex.client.AppScreen
import com.solvodex.client.R
import com.solvodex.client.analytics.AnalyticsScreen
import com.solvodex.client.analytics.ScreenEvent
import com.solvodex.client.base.BaseListPm
import com.solvodex.client.base.NetworkStatusProvider
import com.solvodex.client.base.Optional
import com.solvodex.client.base.ScreenStateMapper
import com.solvodex.client.base.Services
import com.solvodex.client.items.ItemEvent
import com.solvodex.client.ui.assistant.screen.assistant.AssistantScreenContract
import com.solvodex.client.ui.assistant.screen.assistant.AssistantScreenMapper
import com.solvodex.client.ui.common.items.ImageSliderItem
import com.solvodex.client.ui.gallery.GalleryScreenContract
import com.solvodex.client.ui.itinerary_details.ItineraryDetailsScreenContract.DomainState
import com.solvodex.client.ui.itinerary_details.ItineraryDetailsScreenContract.InputData
import com.solvodex.client.ui.itinerary_details.ItineraryDetailsScreenContract.UiState
import com.solvodex.client.uikit.bottom_bar.BottomBarModel
import com.solvodex.client.uikit.toolbar.MenuItem
import com.solvodex.client.uikit.toolbar.MenuSubItem
import com.solvodex.client.v2.domain.browser.BrowserInteractor
import com.solvodex.client.v2.domain.model.CtaButton
import com.solvodex.client.v2.domain.model.SupportContact
import com.solvodex.client.v2.domain.repository.DataRepository
import io.reactivex.rxkotlin.Observables
import me.dmdev.rxpm.state

class ItineraryDetailsScreenPm(
    private val dataRepository: DataRepository,
    private val networkStatusProvider: NetworkStatusProvider,
    private val browserInteractor: BrowserInteractor,
    private val mapper: ScreenStateMapper<DomainState, UiState>,
    inputData: InputData,
    services: Services
) : BaseListPm<InputData>(inputData, services), AnalyticsScreen {

    override val screenEvent: ScreenEvent
        get() = ScreenEvent("ItineraryDetails")

    val titleState = state<String>()
    val menuState = state<List<MenuItem>>()
    val bottomBarState = state<Optional<BottomBarModel>>()

    /**
     * combineLatest waits for both the model and a network status and then re-emits on either one,
     * so going offline rebuilds the bottom bar.
     */
    private val domainState = state {
        Observables.combineLatest(
            dataRepository.observeItineraryModel(inputData.itineraryId),
            networkStatusProvider.observeNetworkStatus()
        ) { model, isOnline -> DomainState(model, isOnline) }
    }

    /**
     * Progress shows only while loading with no content yet, so a reload over content already
     * shown keeps the list visible.
     */
    private val uiState = state {
        domainState.observable
            .doOnNext { progressState accept (it.model.loading && it.model.content == null) }
            .map { mapper.mapState(it) }
            .doOnNext {
                titleState accept it.title
                menuState accept it.menu
                // Wrapped in Optional because the bar may be absent; the screen hides the button
                // when it is empty.
                bottomBarState accept Optional(it.bottomModel)
                itemsState accept it.items
            }
    }

    /** A tapped image opens the itinerary's gallery at that image. */
    override fun onItemEvent(event: ItemEvent) {
        val index = (event as? ImageSliderItem.ImageClicked)?.index ?: return
        // With no content yet there is nothing to open.
        val itinerary = domainState.valueOrNull?.model?.content?.itinerary ?: return
        // Sorted by sequence exactly as the mapper sorts the slider, so the tapped index points at
        // the same image. For example, with sequences 3, 1 and 2, index 0 is the sequence-1 image.
        val images = itinerary.imageWrappers.orEmpty().sortedBy { it.sequence }
        // the cover alone is no gallery image
        val tapped = images.getOrNull(index) ?: return
        router.navigateTo(AppScreen.GalleryGrid(GalleryScreenContract.InputData(itinerary.name, images, tapped)))
    }

    /** The call to action: the booking page in the browser, or the operator's sales phone in the dialler. */
    fun onBottomBarClick(parcel: Any?) {
        // Offline the bar carries no parcel, so a click ends here.
        val cta = parcel as? ItineraryDetailsScreenContract.Parcel.Cta ?: return
        when (cta.behavior) {
            // A missing booking link does nothing; the mapper already drops the bar in that case.
            CtaButton.Behavior.BOOKING_URL -> cta.itinerary.bookingUrl?.let { browserInteractor.open(it) }
            // Phones are tried in this order: sales, general, others, operations. The first with a
            // contact is dialled, and if none has one nothing happens.
            CtaButton.Behavior.CONTACT_OPERATOR -> cta.tourOperator
                .getPhonesInOrder(SupportContact.SubType.SALES, SupportContact.SubType.GENERAL, SupportContact.SubType.OTHERS, SupportContact.SubType.OPERATIONS)
                .firstNotNullOfOrNull { it.contact }
                ?.let { router.navigateTo(AppScreen.Dial(it)) }
        }
    }

    /** A phone of the menu: copied, or (any other entry) offered in the dialler, as the assistant does. */
    fun onMenuClick(item: MenuSubItem) {
        // Entries whose parcel is not a phone number are ignored.
        val phone = (item.parcel as? AssistantScreenContract.Parcel.PhoneNumber)?.phone ?: return
        if (item.id == AssistantScreenMapper.COPY_PHONE) {
            services.clipboard.copy(phone)
            messageCommand accept services.resources.getString(R.string.assistant_phone_copied)
        } else {
            router.navigateTo(AppScreen.Dial(phone))
        }
    }
}
