package com.solvodex.client.ui.top_flow

import com.solvodex.client.base.IOData
import com.solvodex.client.ui.home.HomeFlowContract
import kotlinx.parcelize.Parcelize

/**
 * Carries the pending home target through sign-in; null opens home with the handler's input.
 */
interface TopFlowContract {
    /** homeInput: where the home screen opens once a session exists (a deep link, a notification). */
    @Parcelize
    data class InputData(
        val homeInput: HomeFlowContract.InputData?
    ) : IOData.Input
}
