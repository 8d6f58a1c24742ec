/*
 * Presentation model of the assistant tab, driving two outputs. The toolbar menu is mapped from
 * the trips and the tour operator once both have content. The list rows are built while the screen
 * is resumed: each channel's threads are combined with the set of unread thread ids and pushed to
 * itemsState on the main thread. The untilPause subscription ends on pause, and each onResume
 * starts a new one. Menu picks copy or dial a phone number, and a thread row opens its comments.
 */
package com.solvodex.client.ui.assistant.screen.assistant

import com.solvodex.client.AppScreen
import com.solvodex.client.R
import com.solvodex.client.analytics.AnalyticsScreen
import com.solvodex.client.analytics.ScreenEvent
import com.solvodex.client.base.BaseListPm
import com.solvodex.client.base.IOData
import com.solvodex.client.base.Services
import com.solvodex.client.base.subscribeSafe
import com.solvodex.client.items.Item
import com.solvodex.client.items.ItemClicked
import com.solvodex.client.items.ItemEvent
import com.solvodex.client.ui.assistant.screen.assistant.AssistantScreenContract.DomainState
import com.solvodex.client.ui.assistant.screen.assistant.AssistantScreenContract.Parcel
import com.solvodex.client.ui.assistant.screen.comments.CommentsScreenContract
import com.solvodex.client.ui.common.items.RowTwoLinesItem
import com.solvodex.client.uikit.ResourceImage
import com.solvodex.client.uikit.toolbar.MenuItem
import com.solvodex.client.uikit.toolbar.MenuSubItem
import com.solvodex.client.v2.domain.model.TwistChannel
import com.solvodex.client.v2.domain.model.TwistThread
import com.solvodex.client.v2.domain.repository.DataRepository
import com.solvodex.client.v2.domain.repository.TwistRepository
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.combineLatest
import me.dmdev.rxpm.action
import me.dmdev.rxpm.state

/**
 * The assistant: the phone numbers to call or copy in the toolbar, and the traveller's chat
 * threads, unread ones marked; a thread opens its comments.
 */
class AssistantScreenPm(
    dataRepository: DataRepository,
    private val twistRepository: TwistRepository,
    private val mapper: AssistantScreenContract.Mapper,
    inputData: IOData.EmptyInput,
    services: Services
) : BaseListPm<IOData.EmptyInput>(inputData, services), AnalyticsScreen {

    /**
     * Analytics reports this screen under the name "Assistant".
     */
    override val screenEvent: ScreenEvent
        get() = ScreenEvent("Assistant")

    // no menu until both the tours and the operator are loaded
    val menuState = state<List<MenuItem>> {
        // combineLatest first emits once both streams have emitted, then again on every change of
        // either; the filter lets only pairs with both contents through, so the !! in map cannot
        // throw.
        Observables.combineLatest(dataRepository.observeTripsModel(), dataRepository.observeTourOperator())
            .filter { (trips, operator) -> trips.content != null && operator.content != null }
            .map { (trips, operator) -> mapper.mapState(DomainState(trips.content!!.tours, operator.content!!)).menu }
    }

    val menuClickAction = action<MenuSubItem> {
        // Entries whose parcel is not a PhoneNumber do nothing. The COPY_PHONE id copies the
        // number and shows a confirmation message; every other id opens the dialer with it.
        doOnNext { item ->
            val phone = (item.parcel as? Parcel.PhoneNumber)?.phone ?: return@doOnNext
            if (item.id == AssistantScreenMapper.COPY_PHONE) {
                services.clipboard.copy(phone)
                messageCommand accept services.resources.getString(R.string.assistant_phone_copied)
            } else {
                router.navigateTo(AppScreen.Dial(phone))
            }
        }
    }

    /** Threads are polled while the screen is shown, as the comments are. */
    override fun onResume() {
        super.onResume()
        // distinctUntilChanged skips equal channel lists, so switchMap only drops and
        // re-subscribes the per-channel thread streams when the list really changes. The inner
        // combineLatest waits for every channel's threads, and a null content counts as no
        // threads. With zero channels the combined stream completes without a value, so
        // defaultIfEmpty emits an empty list and the rows clear.
        val threads = twistRepository.observeTwistChannels()
            .filter { it.content != null }
            .map { it.content!! }
            .distinctUntilChanged()
            .switchMap { channels ->
                channels.map { channel -> twistRepository.observeTwistThreads(channel.id).map { channel to it.content.orEmpty() } }
                    .combineLatest { it }
                    .defaultIfEmpty(emptyList())
            }
        // startWith gives combineLatest an empty unread set at once, so rows show before the
        // unread stream first answers.
        val unread = twistRepository.observeUnreadThreads()
            .map { data -> data.content.orEmpty().map { it.threadId }.toSet() }
            .startWith(emptySet<Int>())
        // Values are moved to the main thread before they reach itemsState; untilPause disposes
        // the chain when the screen pauses.
        Observables.combineLatest(threads, unread) { channels, unreadIds -> mapThreads(channels, unreadIds) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeSafe(onNext = { itemsState accept it })
            .untilPause()
    }

    override fun onItemEvent(event: ItemEvent) {
        // Only clicks on RowTwoLinesItem rows that carry a TwistThread open comments; any other
        // event is ignored.
        val thread = ((event as? ItemClicked)?.item as? RowTwoLinesItem)?.data as? TwistThread ?: return
        router.navigateTo(AppScreen.Comments(CommentsScreenContract.InputData(thread.id, thread.title, standalone = false)))
    }

    /**
     * Rows keep channel order, then thread order. Example: channel "Guides" with threads 5 and 7
     * and unread {7} gives row 5 with a light gray icon and the description "Guides", and row 7
     * with a blue icon and assistant_thread_unread formatted with "Guides".
     */
    private fun mapThreads(channels: List<Pair<TwistChannel, List<TwistThread>>>, unreadIds: Set<Int>): List<Item> =
        channels.flatMap { (channel, threads) ->
            threads.map { thread ->
                val unread = thread.id in unreadIds
                RowTwoLinesItem(
                    id = thread.id,
                    icon = ResourceImage(R.drawable.bg_uikit_placeholder_circle, if (unread) R.color.blue else R.color.light_gray),
                    header = thread.title,
                    description = if (unread) services.resources.getString(R.string.assistant_thread_unread, channel.name) else channel.name,
                    isSelector = false,
                    data = thread
                )
            }
        }
}
