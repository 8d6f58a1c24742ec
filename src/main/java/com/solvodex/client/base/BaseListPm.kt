package com.solvodex.client.base

import com.solvodex.client.items.Item
import com.solvodex.client.items.ItemEvent
import me.dmdev.rxpm.action
import me.dmdev.rxpm.command
import me.dmdev.rxpm.state

/**
 * Model of a list screen: rows, a progress flag, short messages and the rows' events.
 */
abstract class BaseListPm<I : IOData.Input>(
    protected val inputData: I,
    services: Services
) : BasePm(services) {

    val itemsState = state<List<Item>>()

    val progressState = state(false)

    val messageCommand = command<String>()

    /**
     * Row events from the adapter arrive here and reach onItemEvent one by one.
     */
    val itemEventAction = action<ItemEvent> {
        doOnNext { onItemEvent(it) }
    }

    /**
     * The default ignores all events.
     */
    open fun onItemEvent(event: ItemEvent) {}
}
