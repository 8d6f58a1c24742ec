/*
 * Gson request body sending an integer channel_id and an integer limit.
 */
package com.solvodex.client.v2.data.models.response

import com.google.gson.annotations.SerializedName

data class TwistThreadsBody(
    @SerializedName("channel_id")
    val channelId: Int,
    @SerializedName("limit")
    val limit: Int
)
