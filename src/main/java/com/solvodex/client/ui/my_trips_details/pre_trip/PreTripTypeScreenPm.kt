/*
 * Observes one item type of a tour. Each value is mapped into a title and rows, which are pushed
 * to titleState and itemsState. Row events are resolved into one of three actions: marking the
 * item checked through the repository, opening its link through the URL resolver, or sending the
 * item on showTextCommand for the view's dialog.
 */
package com.solvodex.client.ui.my_trips_details.pre_trip

import com.solvodex.client.analytics.AnalyticsScreen
import com.solvodex.client.analytics.ScreenEvent
import com.solvodex.client.base.BaseListPm
import com.solvodex.client.base.ScreenStateMapper
import com.solvodex.client.base.Services
import com.solvodex.client.base.subscribeSafe
import com.solvodex.client.items.ItemClicked
import com.solvodex.client.items.ItemEvent
import com.solvodex.client.ui.common.items.RowItem
import com.solvodex.client.v2.UrlResolver
import com.solvodex.client.v2.domain.browser.BrowserInteractor
import com.solvodex.client.v2.domain.model.PreTripItem
import com.solvodex.client.v2.domain.model.TourPreTripItem
import com.solvodex.client.v2.domain.model.enum_.RenderingType
import com.solvodex.client.v2.domain.repository.DataRepository
import com.solvodex.client.v2.toScreen
import me.dmdev.rxpm.command
import me.dmdev.rxpm.state

class PreTripTypeScreenPm(
    private val dataRepository: DataRepository,
    private val browserInteractor: BrowserInteractor,
    private val urlResolver: UrlResolver,
    private val mapper: ScreenStateMapper<PreTripTypeScreenContract.DomainState, PreTripTypeScreenContract.UiState>,
    inputData: PreTripTypeScreenContract.InputData,
    services: Services
) : BaseListPm<PreTripTypeScreenContract.InputData>(inputData, services), AnalyticsScreen {

    override val screenEvent: ScreenEvent
        get() = ScreenEvent("PreTripType")

    val titleState = state<String>()

    /** The item whose text the view shows. */
    val showTextCommand = command<PreTripItem>()

    /**
     * This state is private and is kept only for its side effect of pushing the title and the rows
     * on every update.
     */
    private val uiState = state {
        dataRepository.observePreTripType(inputData.tourId, inputData.typeId)
            .map { mapper.mapState(PreTripTypeScreenContract.DomainState(it)) }
            .doOnNext {
                titleState accept it.title
                itemsState accept it.items
            }
    }

    /**
     * A checkbox toggles its item; a row opens its link, else shows its text; a checklist row with
     * neither toggles too.
     */
    override fun onItemEvent(event: ItemEvent) {
        // Only a left-icon click or a click on a RowItem whose payload is a TourPreTripItem gets
        // past this point.
        val item = when (event) {
            is RowItem.LeftIconClicked -> event.item
            is ItemClicked -> event.item as? RowItem
            else -> null
        }?.payload as? TourPreTripItem ?: return
        val preTripItem = item.preTripItem
        val checkable = preTripItem.preTripItemType.renderingType == RenderingType.CHECKBOX_LIST
        // The branches are tried in order. An icon click only checks, and only for checklist
        // types, so a non-checklist icon does nothing. A link wins over text, and text wins over
        // checking. For example, a checklist item with a link opens the link from a row click and
        // is checked from its icon.
        when {
            event is RowItem.LeftIconClicked -> if (checkable) check(item)
            !preTripItem.link.isNullOrEmpty() -> openLink(preTripItem.link, preTripItem.name)
            !preTripItem.text.isNullOrEmpty() -> showTextCommand accept preTripItem
            checkable -> check(item)
        }
    }

    private fun check(item: TourPreTripItem) {
        // The result is not read here, and the request lives until destroy.
        dataRepository.checkTourPreTripItem(inputData.tourId, item).subscribeSafe().untilDestroy()
    }

    /** A web page opens in a Custom Tab, a downloaded document from the device, media in a player. */
    private fun openLink(link: String, title: String) {
        // A Web result opens the URL in the browser. Any other result becomes a screen through
        // toScreen and is pushed on the router.
        when (val resolved = urlResolver.resolve(link, title, false)) {
            is UrlResolver.Resolved.Web -> browserInteractor.open(resolved.url)
            else -> router.navigateTo(resolved.toScreen())
        }
    }
}
