package com.solvodex.client.ui.assistant.screen.comments

import com.solvodex.client.base.Data
import com.solvodex.client.base.IOData
import com.solvodex.client.base.State
import com.solvodex.client.items.Item
import com.solvodex.client.v2.domain.model.TwistComment
import kotlinx.parcelize.Parcelize

/**
 * Input, domain and UI state types for a chat thread. standalone is false when the thread is
 * embedded in another screen.
 */
interface CommentsScreenContract {
    /**
     * Parcelable, so it can be stored in fragment arguments.
     */
    @Parcelize
    data class InputData(
        val threadId: Int,
        val title: String,
        val standalone: Boolean
    ) : IOData.Input

    /**
     * The title comes from the input, so it is known before the comments load. comments keeps its
     * load state beside its content.
     */
    data class DomainState(
        val title: String,
        val comments: Data<List<TwistComment>>
    ) : State.Domain

    /**
     * items are the rows to render; inProgress drives the loading indicator.
     */
    data class UiState(
        val title: String,
        val inProgress: Boolean,
        val items: List<Item>
    ) : State.Ui
}
