package com.solvodex.client.ui.assistant.screen.comments

import com.solvodex.client.v2.domain.model.TwistComment

/**
 * Oldest comment first; comments posted in the same second keep the thread's order.
 */
class AssistantComparator : Comparator<TwistComment> {
    /**
     * Sorts by createdTimestamp and, on a tie, by objIndex. E.g. two comments with the same
     * timestamp and indexes 5 and 3 come out 3, then 5.
     */
    override fun compare(first: TwistComment, second: TwistComment): Int =
        compareValuesBy(first, second, { it.createdTimestamp }, { it.objIndex })
}
