/*
 * Request body pairing a thread identifier with a limit value.
 */
package com.solvodex.client.v2.data.models.response

import com.google.gson.annotations.SerializedName

data class TwistCommentsBody(
    @SerializedName("thread_id") val threadId: Int,
    @SerializedName("limit") val limit: Int
)
