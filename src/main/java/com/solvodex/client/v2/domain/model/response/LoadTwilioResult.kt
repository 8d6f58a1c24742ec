/*
 * The outcome of loading the Twilio tokens: either Success carrying the tokens or Error carrying
 * the throwable.
 */
package com.solvodex.client.v2.domain.model.response

import com.solvodex.client.v2.data.models.response.TwilioTokensResponse

sealed class LoadTwilioResult {

    data class Success(val tokens: TwilioTokensResponse) : LoadTwilioResult()

    data class Error(val throwable: Throwable) : LoadTwilioResult()
}
