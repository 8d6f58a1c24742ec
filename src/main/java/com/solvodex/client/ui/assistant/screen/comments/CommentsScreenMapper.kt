/*
 * Turns the comments screen's domain state into UI state. The title passes through unchanged, and
 * the progress flag is raised only while loading before any content exists. Loaded comments are
 * bucketed by calendar day, and each day becomes a date header followed by its messages as
 * incoming or outgoing chat items. The whole list is then reversed, so the latest day's items come
 * first and each header sits after its messages. An empty comment list becomes a single
 * full-screen placeholder.
 */
package com.solvodex.client.ui.assistant.screen.comments

import com.solvodex.client.R
import com.solvodex.client.base.Resources
import com.solvodex.client.base.ScreenStateMapper
import com.solvodex.client.items.Item
import com.solvodex.client.ui.common.items.ChatDateItem
import com.solvodex.client.ui.common.items.ChatMessageItem
import com.solvodex.client.ui.common.items.FullScreenStateItem
import com.solvodex.client.uikit.ResourceImage
import com.solvodex.client.v2.domain.model.TwistComment
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter

class CommentsScreenMapper(private val resources: Resources) :
    ScreenStateMapper<CommentsScreenContract.DomainState, CommentsScreenContract.UiState> {

    override fun mapState(domain: CommentsScreenContract.DomainState): CommentsScreenContract.UiState {
        // Once content exists, a later reload keeps inProgress false, so the old list stays
        // visible. While content is still null, items is an empty list.
        return CommentsScreenContract.UiState(
            title = domain.title,
            inProgress = domain.comments.content == null && domain.comments.loading,
            items = domain.comments.content?.let { mapComments(it) } ?: listOf()
        )
    }

    private fun mapComments(comments: List<TwistComment>): List<Item> {
        // An empty list means comments were loaded and none exist, unlike null content, which
        // yields no items at all.
        if (comments.isEmpty()) {
            return listOf(
                FullScreenStateItem(
                    id = EMPTY, placeholder = ResourceImage(
                        R.drawable.img_uikit_write
                    ), description = resources.getString(R.string.comments_empty)
                )
            )
        }

        // Keys are midnight in the default time zone, so comments at 09:00 and 18:30 on the same
        // day share one header. Days are sorted ascending here and the final reversed() flips the
        // entire result.
        return comments.groupBy {
            DateTime(it.createdTimestamp).withTimeAtStartOfDay()
        }.toList().sortedBy { it.first }.flatMap { (date, comments) ->
            listOf(
                ChatDateItem(
                    id = date,
                    value = date.toString(dateTimeFormatter)
                )
            ) + comments.sortedWith(AssistantComparator()).map {
                // Incoming comments whose creator is the traveler are shown without a name; others
                // show creatorName.
                if (it.incoming) {
                    ChatMessageItem.Incoming(
                        id = it.id,
                        name = if (it.fromTraveler) null else it.creatorName,
                        message = it.content,
                        time = DateTime(it.createdTimestamp).toString(messageTimeFormatter)
                    )
                } else {
                    // The two-check icon is always attached, and only its tint changes with
                    // isRead.
                    ChatMessageItem.Outcoming(
                        id = it.id,
                        message = it.content,
                        time = DateTime(it.createdTimestamp).toString(
                            messageTimeFormatter
                        ),
                        isRead = ResourceImage(
                            drawable = R.drawable.ic_uikit_two_checks,
                            tintColor = if (it.isRead) R.color.color_message_outcoming else R.color.dark_gray
                        )
                    )
                }
            }
        }.reversed()
    }

    /**
     * The comparison ignores case, so "traveler" and "TRAVELER" also match.
     */
    private val TwistComment.fromTraveler: Boolean
        get() = creatorName.equals(TRAVELER, true)

    /**
     * A comment counts as read when its reactions map has the check mark as a key, whatever the
     * value.
     */
    private val TwistComment.isRead: Boolean
        get() = reactions.keys.contains(CHECK)

    private companion object {
        const val EMPTY = "empty"
        const val TRAVELER = "Traveler"
        const val CHECK = "✔️"
        // This formats a 15:05 timestamp as "3:05 PM", and the date pattern below formats a day as
        // "7 March 2024".
        val messageTimeFormatter: DateTimeFormatter = DateTimeFormat.forPattern("h:mm a")
        val dateTimeFormatter: DateTimeFormatter = DateTimeFormat.forPattern("d MMMM yyyy")
    }
}
